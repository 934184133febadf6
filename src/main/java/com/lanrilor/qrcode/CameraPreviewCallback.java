/*
 * Hands one camera preview frame to whichever Handler last asked for one, as a Message that
 * carries the frame bytes and the configured camera resolution. Each request is used up by the
 * next frame, so callers must ask again before every frame they want.
 */
package com.lanrilor.qrcode;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class CameraPreviewCallback implements Camera.PreviewCallback
{
	private final CameraConfigurationManager configManager;
	private static final String TAG = CameraPreviewCallback.class.getSimpleName();
	private Handler handler;
	private int message;

	CameraPreviewCallback(CameraConfigurationManager configManager)
	{
		this.configManager = configManager;
	}

	final void requestPreviewFrame(Handler handler, int message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		Handler thePreviewHandler = this.handler;
		if (thePreviewHandler != null) {
			Message objectMessage = thePreviewHandler.obtainMessage(this.message, cameraResolution.x, cameraResolution.y, data);

			objectMessage.sendToTarget();
			// Clearing the handler makes each request one-shot, and later frames are only logged
			// until requestPreviewFrame is called again.
			this.handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}
}
