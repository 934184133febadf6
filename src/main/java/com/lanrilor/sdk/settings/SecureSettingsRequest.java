/*
 * Builds the settings request that is sent over the secure channel, taking the base URL, device
 * UID and bundle ID from the channel configuration. onResponseBody marks the response valid only
 * when it is non-blank and lacks the server's error phrase. Callers check isResponseValid before
 * they read getResponseBody.
 */
package com.lanrilor.sdk.settings;

import com.lanrilor.core.Preconditions;
import com.lanrilor.http.AwPostRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.securechannel.ChallengeSource;
import com.lanrilor.securechannel.ChannelConfig;
import com.lanrilor.util.LanriLorLog;

import java.net.MalformedURLException;

/**
 * Settings request sent over the secure channel. Keeps the response body when
 * the response is valid.
 */

public final class SecureSettingsRequest extends AwPostRequest implements ChallengeSource {

    private  String responseBody;
	private String uid;
	private String bundleId;
	private AwUrl urlBuilder;
	/**
	 * This flag is reset to false on every invalid response, while responseBody keeps whatever
	 * value the last valid response stored.
	 */
	private boolean responseValid = false;

	public SecureSettingsRequest(ChannelConfig channel, AwUrl endpointBuilder) {
		super(channel.getBaseUrl());

		uid = channel.getDeviceUid();
		bundleId = channel.getBundleId();
		urlBuilder = endpointBuilder;
	}

	@Override
	public void onResponseBody(byte[] responseBytes) {
		Preconditions.requireNonNull(responseBytes);
		final String responseBody = new String(responseBytes);

		// A body of only whitespace counts as empty because the text is trimmed first.
		if ("".equalsIgnoreCase(responseBody.trim())) {
			LanriLorLog.error("AdditionalSettingsSecureMessage - Empty response from server.");
			responseValid = false;
		} else if (responseBody.contains("unexpected error occurred")) {
			LanriLorLog.error("AdditionalSettingsSecureMessage - An error occurred during the Settings Retrieval.");
			responseValid = false;
		} else {
			responseValid = true;
			this.responseBody = responseBody;
			LanriLorLog.info("AdditionalSettingsSecureMessage - Response received successfully");
			LanriLorLog.verbose(String.format("AdditionalSettingsSecureMessage - Response: %s", responseBody));
		}
	}

	/**
	 * @return a zero length byte array.
	 */
	@Override
	public byte[] getRequestBody() {
		return new byte[0];
	}

	@Override
	public String getContentType() {
		return "text/xml";
	}

	@Override
	public AwUrl createEndpoint() {
		// Uses the same path as the plain settings request, and the values are inserted without
		// URL encoding.
		String path = String.format("DeviceServices/android/SettingsEndpoint.aspx?uid=%s&configtypeid=21&bundleid=%s&deviceType=5", uid, bundleId);
		urlBuilder.setPath(path);
		return urlBuilder;
	}

	@Override
	public String getChallenge() {
		// Returns a fixed challenge identifier required by ChallengeSource, which does not vary
		// with the device or bundle.
		return "settingsEndPoint";
	}

	@Override
	public void execute() {
		// Failures are logged and swallowed, so a failed call leaves responseValid false unless an
		// earlier response set it.
		try {
			super.execute();
		} catch (MalformedURLException e) {
			LanriLorLog.errorWithThrowable("Error retrieving Browser Settings - Malformed URL : ", e);
		} catch (Exception e) {
			LanriLorLog.errorWithThrowable("Error retrieving Browser Settings : ", e);
		}
	}
	
	/**
	 * 
	 * @return true if the response is valid, false otherwise.
	 */
	public boolean isResponseValid() {
		return responseValid;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
