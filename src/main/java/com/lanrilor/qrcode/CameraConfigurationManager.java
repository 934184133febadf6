package com.lanrilor.qrcode;

import android.graphics.Point;

/**
 * Knows the camera's preview resolution, which CameraPreviewCallback hands on with each frame.
 */
abstract class CameraConfigurationManager {

	abstract Point getCameraResolution();
}
