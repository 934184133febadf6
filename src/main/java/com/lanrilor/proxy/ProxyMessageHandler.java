/*
 * Receives messages from the proxy service on an Android Handler and turns them into calls on the
 * gateway listener. State messages 1 and 3 are passed on as the same state value, and pause and
 * resume completions 6 and 7 are only logged. Codes 100 to 119, except 118, build a localized
 * error text and then notify listeners. Any other code, including 118, is ignored.
 */
package com.lanrilor.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanrilor.core.CoreStrings;
import com.lanrilor.gateway.GatewayListener;
import com.lanrilor.util.LanriLorLog;

public final class ProxyMessageHandler extends Handler
{
    /**
     * callback is used for codes 1, 3 and the error range, and context only for the error range,
     * so neither may be null when those codes arrive.
     */
    private GatewayListener callback = null;
    private Context context = null;

    public ProxyMessageHandler(GatewayListener callback, Context context)
    {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        LanriLorLog.debug("Incoming message from service. Message : " + MessageNames.nameOf(msg.what));
        switch (msg.what)
        {
            case 1:
            {
                callback.onStateChanged(1);
                break;
            }

            case 3:
            {
                callback.onStateChanged(3);
                break;
            }

            case 6:
            {
                LanriLorLog.debug("Pausing LP complete.");
                break;
            }

            case 7:
            {
                LanriLorLog.debug("Resuming LP complete.");
                break;
            }

            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 119:
            {
                // Each error code picks a format resource, and msg.what - 100 gives the number
                // shown. For example, 113 formats the connectivity message with 13, and 109
                // formats ssoLockedErrorFormat with 9.
                String error = "";
                switch (msg.what)
                {
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 110:
                    case 112:
                    case 116:
                    {
                        // Generic server errors name the proxy service and carry the code offset,
                        // so 116 shows 16.
                        error = String.format(context.getString(CoreStrings.serverErrorFormat), context.getString(CoreStrings.proxyServiceName), msg.what - 100);
                        break;
                    }
                    case 109:
                    {
                        error = String.format(context.getString(CoreStrings.ssoLockedErrorFormat), msg.what - 100);
                        break;
                    }
                    case 111:
                    case 117:
                    {
                        // Codes 111 and 117 share one message that names the service but shows no
                        // number.
                        error = String.format(context.getString(CoreStrings.unknownAuthErrorFormat), context.getString(CoreStrings.proxyServiceName));
                        break;
                    }
                    case 113:
                    {
                        error = String.format(context.getString(CoreStrings.connectivityErrorFormat), msg.what - 100);
                        break;
                    }
                    case 114:
                    {
                        error = String.format(context.getString(CoreStrings.pacSkipErrorFormat), msg.what - 100);
                        break;
                    }
                    case 115:
                    {
                        error = String.format(context.getString(CoreStrings.codedProxyErrorFormat), msg.what - 100);
                        break;
                    }
                    case 119:
                    {
                        // The network-unavailable text has no placeholders, so it is formatted
                        // with no arguments.
                        error = String.format(context.getString(CoreStrings.networkUnavailableMessage));
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

            // Listeners are notified once for every code in the error range, after the text is
            // built.
            callback.notifyListeners();
            break;
            }

            default:
            {
                break;
            }
        }
    }
}
