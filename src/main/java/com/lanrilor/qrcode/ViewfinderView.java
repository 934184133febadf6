package com.lanrilor.qrcode;

import com.google.zxing.ResultPoint;

/**
 * Viewfinder that marks the points the decoder reports as possible results.
 */
abstract class ViewfinderView {

	abstract void addPossibleResultPoint(ResultPoint point);
}
