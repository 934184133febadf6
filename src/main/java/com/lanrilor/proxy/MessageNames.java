/*
 * Gives the log name of each message code exchanged between the proxy service and its client,
 * pairing requests with completions: start 0 with 1, stop 2 with 3, pause 4 with 6, resume 5 with
 * 7.
 */
package com.lanrilor.proxy;

public final class MessageNames
{
    public static String nameOf(final int code) {
        // Codes outside 0 to 7 return an empty string rather than null, so log lines still format.
        String name = "";
        switch (code) {
            case 0: {
                name = "START_PROXY";
                break;
            }
            case 1: {
                name = "START_PROXY_COMPLETE";
                break;
            }
            case 2: {
                name = "STOP_PROXY";
                break;
            }
            case 3: {
                name = "STOP_PROXY_COMPLETE";
                break;
            }
            case 4: {
                name = "PAUSE_PROXY";
                break;
            }
            case 5: {
                name = "RESUME_PROXY";
                break;
            }
            case 6: {
                name = "PAUSE_PROXY_COMPLETE";
                break;
            }
            case 7: {
                name = "RESUME_PROXY_COMPLETE";
                break;
            }
        }
        return name;
    }
}
