/*
 * Exposes a rectangular crop of a row-major luminance byte buffer to ZXing, and can mirror each
 * crop row horizontally in place when it is built. getMatrix and getRow copy bytes out of the
 * crop, using the full image width as the row stride. renderGreyscaleBitmap turns the crop into an
 * opaque grey ARGB bitmap.
 */
package com.lanrilor.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class CroppedLuminanceSource extends LuminanceSource
{
	private final byte[] data;
	private final int imageWidth;
	private final int imageHeight;
	private final int left;
	private final int top;
	
	public CroppedLuminanceSource(byte[] data, int imageWidth, int imageHeight, int left, int top, int width, int height, boolean isMirrorImage)
	{
		super(width, height);

		if (left + width > imageWidth || top + height > imageHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}

		this.data = data;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.left = left;
		this.top = top;

		// Mirroring writes into the array passed in, so the buffer changes for anyone else who
		// holds it.
		if (isMirrorImage)
			mirrorRows(width, height);
	}

	private void mirrorRows(int width, int height)
	{
		int rowStart = top * imageWidth + left;

		for (int y = 0; y < height; y++)
		{
			int row = rowStart;
			// For width 5 the loop swaps offsets 0 and 4, then 1 and 3, and leaves the middle
			// pixel 2 untouched, so odd widths keep their centre column.
			int middle = row + (width / 2);
			int mirrored = row + width - 1;

			for (int x = row; x < middle; x++)
			{
				byte tmp = data[x];

				data[x] = data[mirrored];
				data[mirrored] = tmp;
				mirrored--;
			}

			rowStart += imageWidth;
		}

	}

	@Override
	public byte[] getMatrix()
	{
		int width = getWidth();
		int height = getHeight();
		byte[] newMatrix;

		// When the crop covers the whole image, the backing array itself is returned rather than a
		// copy.
		if ((width == imageWidth) && (height == imageHeight))
			newMatrix = data;
		else
		{
			int area = width * height;
			newMatrix = new byte[area];
			int inputOffset = top * imageWidth + left;

			// A full-width crop is one contiguous run of bytes, so a single copy is enough.
			if (width == imageWidth)
				System.arraycopy(data, inputOffset, newMatrix, 0, area);
			else
			{
				for (int y = 0; y < height; y++)
				{
					System.arraycopy(data, inputOffset, newMatrix, y * width, width);
					inputOffset += imageWidth;
				}
			}
		}

		return newMatrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row)
	{
		if (y < 0 || y >= getHeight())
		{
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}

		int width = getWidth();
		// A missing or too-short row buffer is replaced, so callers must use the returned array.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		int offset = (y + top) * imageWidth + left;
		System.arraycopy(data, offset, row, 0, width);

		return row;
	}

	public Bitmap renderGreyscaleBitmap()
	{
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		byte[] yuv = data;
		int inputOffset = top * imageWidth + left;

		for (int y = 0; y < height; y++)
		{
			int outputOffset = y * width;
			for (int x = 0; x < width; x++)
			{
				int grey = (yuv[inputOffset + x] & 0xff);
				// Multiplying by 0x10101 copies the grey byte into red, green and blue, so grey
				// 0x80 gives 0xFF808080.
				pixels[outputOffset + x] = 0xFF000000 | grey * 0x10101;
			}
			inputOffset += imageWidth; 
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
