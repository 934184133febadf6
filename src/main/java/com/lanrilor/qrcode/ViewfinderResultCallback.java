/*
 * Forwards each possible result point that ZXing reports during decoding to the ViewfinderView
 * this callback was built with.
 */
package com.lanrilor.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

final class ViewfinderResultCallback implements ResultPointCallback
{
	private final ViewfinderView viewfinder;

	ViewfinderResultCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public final void foundPossibleResultPoint(ResultPoint resultPoint) {
		viewfinder.addPossibleResultPoint(resultPoint);
	}
}
