/*
 * Performs a signed HTTP GET for the SDK settings document and builds the endpoint path from the
 * device UID and the app package name. The response body is kept only when the status is 200 and
 * the text lacks the server's error phrase, so callers read getResponseBody after execute and get
 * null otherwise. execute logs and swallows every exception rather than letting it reach the
 * caller.
 */
package com.lanrilor.sdk.settings;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.http.AwGetRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.http.HmacSignedRequest;
import com.lanrilor.core.Preconditions;
import com.lanrilor.util.LanriLorLog;

import java.net.MalformedURLException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Plain HTTP request that retrieves the SDK additional settings payload from
 * the LanriLor server.
 */

public final class AdditionalSettingsRequest extends AwGetRequest {

	private String packageName;
	private HmacSignedRequest payload;
	private String deviceId;
	/**
	 * This builder is shared, and createEndpoint overwrites its path each time it is called.
	 */
	private AwUrl urlBuilder;
	private String responseBody;

	/**
	 * signedRequest must be non-null. The request body is set on it with its content type before it is
	 * registered as the signed request.
	 */
	public AdditionalSettingsRequest(Context context, String url, AwUrl endpointBuilder, HmacSignedRequest signedRequest) {
		super(url);
		urlBuilder = endpointBuilder;
		deviceId = LanriLorDevice.getDeviceUid(context);
		packageName = context.getPackageName();

		payload = signedRequest;
		payload.setBodyWithContentType(getRequestBody(), "text/xml");

		setSignedRequest(payload);
	}

	@Override
	protected void applyTimeouts(HttpUriRequest request) {
		super.applyTimeouts(request);
		// With an If-Modified-Since value far in the past, a server that honours the header never
		// answers 304 Not Modified, so a full body is expected.
		request.addHeader("If-Modified-Since", "Thu, 01 Jan 1970 00:00:01 GMT");
	}

	@Override
	public void onResponseBody(byte[] responseBytes) {
		Preconditions.requireNonNull(responseBytes);

		// The bytes are decoded with the platform default charset.
		final String responseBody = new String(responseBytes);

		if (this.getStatusCode() != HttpStatus.SC_OK) {
			LanriLorLog.error(String.format("AdditionalSettingsMessage HTTP Response Status Code: %s", this.getStatusCode()));
			// A 500 gets an extra log line but, like any other non-200 status, leaves responseBody
			// unset.
			if (this.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				LanriLorLog.error("AdditionalSettingsMessage HTTP Response Status Code: 500. Device might not have the Lanrilor Agent enrolled to the same server.");
			}
		} else if (responseBody.contains("unexpected error occurred")) {
			LanriLorLog.error("AdditionalSettingsMessage - An error occurred during the Additional Settings Retrieval.");
		} else {
			this.responseBody = responseBody;
			LanriLorLog.info("AdditionalSettingsMessage - Response received successfully");
			LanriLorLog.verbose(String.format("AdditionalSettingsMessage - Response: %s", responseBody));
		}
	}

	/**
	 * @return a zero length byte array.
	 */
	@Override
	protected byte[] getRequestBody() {
		return new byte[0];
	}

	@Override
	public String getContentType() {
		return "text/xml";
	}

	@Override
	public AwUrl createEndpoint() {
		// deviceId and packageName are inserted as they are, without URL encoding.
		String path = String.format("DeviceServices/android/SettingsEndpoint.aspx?uid=%s&configtypeid=21&bundleid=%s&deviceType=5", deviceId, packageName);

		urlBuilder.setPath(path);
		return urlBuilder;
	}

	public String getResponseBody() {
		return responseBody;
	}

	@Override
	public final void execute() {
		// Because Exception is caught here, network and signing failures show up only as a null
		// response body and whatever status code was recorded.
		try {
			super.execute();
		} catch (MalformedURLException e) {
			LanriLorLog.errorWithThrowable("Error retrieving Browser Settings - Malformed URL : ", e);
		} catch (Exception e) {
			LanriLorLog.errorWithThrowable("Error retrieving Browser Settings : ", e);
		}
	}

}
