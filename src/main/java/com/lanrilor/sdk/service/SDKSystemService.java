/*
 * Runs two actions in order on the IntentService worker thread. FETCH_SDK_SETTINGS moves the
 * shared SdkContextImpl out of IDLE if needed and reads the server URL and user agent from its
 * storage. It then builds a secure channel, fetches the settings, and reports either
 * "actionConfigured" or an error to the host app. START_PROXY applies a proxy to the
 * GatewayManager only after the shared context has reached CONFIGURED. SchedulerBroadcastReceiver
 * starts the fetch under a wake lock, and each handled intent ends by passing the intent to
 * completeWakefulIntent.
 */
package com.lanrilor.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.gateway.GatewayException;
import com.lanrilor.gateway.GatewayManager;
import com.lanrilor.gateway.ProxyFactory;
import com.lanrilor.http.AwUrl;
import com.lanrilor.securechannel.ChannelConfig;
import com.lanrilor.securechannel.SecureChannelSetup;
import com.lanrilor.sdk.SDKBaseContextService;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextImpl;
import com.lanrilor.sdk.context.SdkContextProvider;
import com.lanrilor.sdk.context.SdkError;
import com.lanrilor.sdk.context.SdkState;
import com.lanrilor.sdk.settings.SettingsFetcher;
import com.lanrilor.storage.PreferencesClient;
import com.lanrilor.util.LanriLorLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Root SystemService object to bootstrap SDK configuration
 */
public class SDKSystemService extends IntentService {


    //--------------------------------------------------------------------------
    // Broadcast Receiver
    //--------------------------------------------------------------------------

    /**
     * Receiver that starts the service to fetch the SDK settings.
     */
    public static class SchedulerBroadcastReceiver extends WakefulBroadcastReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent is explicit, naming this service class, and its action selects the fetch
            // branch in onHandleIntent.
            final Intent fetchSettingIntent = new Intent(context, SDKSystemService.class);
            fetchSettingIntent.setAction("com.lanrilor.gateway.action.FETCH_SDK_SETTINGS");
            LanriLorLog.info("SettingFetch : Starting Service by Pending Intent @ " + SystemClock.elapsedRealtime());
            // The wake lock taken here is held until onHandleIntent calls completeWakefulIntent
            // with this same intent.
            startWakefulService(context, fetchSettingIntent);
        }
    }

    /**
     * Default constructor
     */
    public SDKSystemService() {
        // IntentService uses this string as the name of its single worker thread, so intents are
        // handled one at a time.
        super("SDKSystemService");
    }

    /**
     * Always reports SDK_CONFIGURATION_FETCH_FAILED, whatever the message, to the app's
     * LanriLorSDKContextService.
     */
    private void broadcastError(String errorMessage) {
        // Sent with startService rather than as a broadcast, so the host app must provide a
        // service named its package name plus ".LanriLorSDKContextService".
        final Intent intent = new Intent();
        intent.putExtra("errorCode", SdkError.SDK_CONFIGURATION_FETCH_FAILED.toString());
        intent.putExtra("errorMessage", errorMessage);
        intent.putExtra("messageType", "actionError");
        final Context context = getApplicationContext();
        final String name = context.getPackageName() + ".LanriLorSDKContextService";
        intent.setClassName(context, name);
        context.startService(intent);
    }

    private static AwUrl parseServerUrl(String serverUrl){

        AwUrl server = new AwUrl();

        serverUrl = serverUrl.toLowerCase(Locale.ENGLISH);
        if (!(serverUrl.startsWith("http") || serverUrl.startsWith("https")))
            serverUrl = "https://" + serverUrl;
        try {
            URL url = new URL(serverUrl);
            server.setHost( url.getHost());
            String protocol = url.getProtocol();
            // Only "http" keeps its scheme; any other protocol that URL accepts is set to https.
            if (protocol.equals("http"))
            {
                protocol = "http";
            }
            else
                protocol = "https";
            server.setScheme(protocol);
            // URL.getPort gives -1 when the string names no port, and that -1 is stored unchanged.
            server.setPort(url.getPort());
        } catch (MalformedURLException ex) {
            // When URL cannot parse the string, the whole lowercased string becomes the host, with
            // https on port 443 and signing enabled.
            server.setHost(serverUrl);
            server.setSigningEnabled(true);
            server.setPort(443);
            server.setScheme("https");
        }
        return server;

    }

    /**
     * Starting Intent service with the setting bundled to it
     *
     * @param intent Intent which contains action and bundled extras
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent skips both actions but still reaches completeWakefulIntent below.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanrilor.gateway.action.FETCH_SDK_SETTINGS".equals(action)) {

                LanriLorLog.info("SettingFetch : Fetching SDK Setting");
                final Context context = getApplicationContext();
                // The cast holds because SdkContextProvider always creates an SdkContextImpl.
                final SdkContextImpl sdkContext = (SdkContextImpl) SdkContextProvider.getInstance();
                // init2 throws a RuntimeException if the crypto library fails to load, and on
                // success sets INITIALIZED and tells the host service "actionInitialized".
                if (sdkContext.getState() == SdkState.IDLE) {
                    // Initialize the context on first use
                    sdkContext.init2(getApplicationContext());
                }
                // getStorage throws SdkException while the state is IDLE, which is why init2 must
                // run first.
                final PreferencesClient preferences = sdkContext.getStorage();
                // A missing serverUrl reads as an empty string and is still parsed.
                final AwUrl host = parseServerUrl(preferences.getString("serverUrl",""));
                final String userAgent = preferences.getString("userAgent","");
                // The secure channel gets the scheme, host and port (-1, none given, means 443).
                final ChannelConfig sdkSecureChannel = SecureChannelSetup.setup(userAgent, context.getPackageName(),
                        LanriLorDevice.getDeviceUid(context), host.getScheme() + "://" + host.getHost() + ":" + host.getPort(), context.getAssets(), context);

                // Fetch the SDK settings and send the result to the context service
                final SettingsFetcher settingsFetcher = new SettingsFetcher(getApplicationContext(), sdkSecureChannel, host);
                final String results = settingsFetcher.fetchSettings();
                // TextUtils.isEmpty treats both null and "" as a failed fetch.
                if (TextUtils.isEmpty(results)) {
                    broadcastError("unable to fetch sdk configuration");
                } else {
                    SDKBaseContextService.sendConfigurationMessage(context, "actionConfigured", results);
                }

            } else if ("com.lanrilor.gateway.action.START_PROXY".equals(action)) {

                final Context context = getApplicationContext();
                final SDKContext sdkContext = SdkContextProvider.getInstance();

                // The state is static in SdkContextImpl and reaches CONFIGURED only through
                // setConfigured.
                if (sdkContext.getState() == SdkState.CONFIGURED) {

                    ProxyFactory factory = new ProxyFactory();

                    try {
                        final GatewayManager manager = GatewayManager.getInstance(context);
                        // An already running gateway is left untouched, and no "proxyConfigured"
                        // broadcast is sent for it.
                        if (!manager.isRunning()) {
                            manager.applySettings(ProxyFactory.createProxy(context));
                            // LocalBroadcastManager keeps this broadcast inside the app's own
                            // process.
                            final Intent configuredIntent = new Intent("proxyConfigured");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(configuredIntent);
                        }
                    } catch (GatewayException e) {
                        // A gateway failure is reported through SDKBaseContextService with the
                        // exception message appended.
                        SDKBaseContextService.sendActionError(context,
                                SdkError.SDK_CONFIGURATION_FETCH_FAILED,
                                "SDK context not configured " + e.getMessage());
                    }
                } else {
                    broadcastError("SDK context not configured ");
                }
            }
        }
        // Reached for every intent, including null and unknown actions, so any wake lock from
        // startWakefulService is released.
        SchedulerBroadcastReceiver.completeWakefulIntent(intent);
    }
}
