package com.lanrilor.sdk.settings;

import android.content.Context;

import com.lanrilor.http.AwUrl;
import com.lanrilor.http.HmacSignedRequest;
import com.lanrilor.sdk.NetworkConnectionHelper;
import com.lanrilor.securechannel.ChannelConfig;
import com.lanrilor.securechannel.EncryptedRequest;
import com.lanrilor.util.LanriLorLog;

import java.net.MalformedURLException;

import org.apache.http.HttpStatus;

/**
 * Fetches the SDK settings either over the secure channel or with a plain
 * request, depending on the secure channel flag.
 */
public final class SettingsFetcher {
	private Context context;
	private ChannelConfig channel;
	private String serverUrl;
	private AwUrl urlBuilder;
	private HmacSignedRequest signedRequest;
	private boolean useSecureChannel = true;

	public SettingsFetcher(Context context, ChannelConfig channel, AwUrl endpointBuilder) {
		this.context = context;
		this.channel = channel;
		urlBuilder = endpointBuilder;
	}

	/**
	 * Fetches the settings from Lanrilor server using secure channel.
	 */
	private String fetchSecureSettings() {
		// Null means no settings: the channel is not configured, there is no network, the response
		// is invalid, or the URL was malformed.
		String result = null;
		if (channel.isConfigured()) {
			// Type id "21" matches configtypeid=21 in the settings endpoint path.
			channel.setConfigTypeId("21");
			SecureSettingsRequest secureSettingsRequest = new SecureSettingsRequest(channel, urlBuilder);
			EncryptedRequest encryptedRequest = new EncryptedRequest(channel, secureSettingsRequest);

			// When offline, no request is sent and null is returned.
			if(NetworkConnectionHelper.isNetworkAvailable(context)){
				try {
					// EncryptedRequest carries secureSettingsRequest. Its response reaches
					// secureSettingsRequest.onResponseBody, which is where the validity and body
					// read below come from.
					encryptedRequest.execute();
					if (secureSettingsRequest.isResponseValid()) {
						result = secureSettingsRequest.getResponseBody();
					}
				} catch (MalformedURLException e) {
					LanriLorLog.error("Error sending secure channel message : " + e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Fetches the settings from Lanrilor server, over the secure channel unless
	 * it is disabled. <br/>
	 * <b><i>Note:</i>This method is not to be invoked from UI Thread.</b>
	 */
	public final String fetchSettings() {
		String result = null;
		// The plain request is used only when useSecureChannel is false.
		if (!useSecureChannel) {
			AdditionalSettingsRequest request = new AdditionalSettingsRequest(context, serverUrl, urlBuilder, signedRequest);

			if(NetworkConnectionHelper.isNetworkAvailable(context)){
				request.execute();
				// Only HTTP 200 yields a body. Any other status returns null.
				if (request.getStatusCode() == HttpStatus.SC_OK) {
					result = request.getResponseBody();
				}
			}
		} else {
			result = fetchSecureSettings();
		}
		return result;
	}
}
