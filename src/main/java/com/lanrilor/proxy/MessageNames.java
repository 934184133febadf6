package com.lanrilor.proxy;

public final class MessageNames
{
    /**
     * Maps the codes exchanged between LocalProxyService and its client to names for logging; an
     * unknown code gives an empty string.
     */
    public static String nameOf(final int n) {
        String s = "";
        switch (n) {
            case 0: {
                s = "START_PROXY";
                break;
            }
            case 1: {
                s = "START_PROXY_COMPLETE";
                break;
            }
            case 2: {
                s = "STOP_PROXY";
                break;
            }
            case 3: {
                s = "STOP_PROXY_COMPLETE";
                break;
            }
            case 4: {
                s = "PAUSE_PROXY";
                break;
            }
            case 5: {
                s = "RESUME_PROXY";
                break;
            }
            case 6: {
                s = "PAUSE_PROXY_COMPLETE";
                break;
            }
            case 7: {
                s = "RESUME_PROXY_COMPLETE";
                break;
            }
        }
        return s;
    }
}
