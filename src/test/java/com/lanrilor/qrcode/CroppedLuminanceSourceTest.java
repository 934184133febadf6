/*
 * Tests CroppedLuminanceSource, a ZXing LuminanceSource over a one-byte-per-pixel grey frame that
 * exposes one rectangle of it, optionally mirrored left to right. The first test draws a QR code
 * into a frame and decodes it through the whole frame, the exact crop and a mirrored frame, whose
 * matrix must equal the unmirrored crop's. The second fills the frame with bytes that vary by
 * position and compares getRow, getMatrix and the greyscale bitmap with the frame pixel by pixel,
 * then checks which row and crop bounds are rejected.
 */
package com.lanrilor.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CroppedLuminanceSourceTest {

    /**
     * A 130 by 100 frame with a 60 by 60 code at (40, 20), so the crop ends at x 100 and y 80,
     * inside the frame.
     */
    private static final int W = 130, H = 100, LEFT = 40, TOP = 20, SIZE = 60;

    /** A grey frame with the QR code (black 0, white 255) at (LEFT, TOP), mirrored if asked. */
    private static byte[] frame(BitMatrix qr, boolean mirrored) {
        // Row-major, so pixel (x, y) is at y * W + x.
        byte[] frame = new byte[W * H];
        // Mid-grey fill for everything outside the code's square.
        java.util.Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // A set module becomes 0 (black); when mirrored, column x is written at SIZE - 1 -
                // x, flipping the code inside its square.
                frame[(TOP + y) * W + LEFT + (mirrored ? SIZE - 1 - x : x)] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static String decode(LuminanceSource source) throws Exception {
        // HybridBinarizer thresholds the grey values; decode throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void decodesAQrCodeWholeCroppedAndMirrored() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("lanrilor feedback", BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = frame(qr, false);

        // A crop of (0, 0, W, H) covers the whole frame, grey border included.
        assertEquals("lanrilor feedback", decode(new CroppedLuminanceSource(frame, W, H, 0, 0, W, H, false)));
        CroppedLuminanceSource cropped = new CroppedLuminanceSource(frame, W, H, LEFT, TOP, SIZE, SIZE, false);
        assertEquals("lanrilor feedback", decode(cropped));

        CroppedLuminanceSource mirrored = new CroppedLuminanceSource(frame(qr, true), W, H, LEFT, TOP, SIZE, SIZE, true);
        // The mirrored source must undo the flip, so both matrices match byte for byte.
        assertArrayEquals(cropped.getMatrix(), mirrored.getMatrix());
        assertEquals("lanrilor feedback", decode(mirrored));
    }

    @Test
    public void rowsMatrixAndGreyImageFollowTheCrop() {
        byte[] frame = new byte[W * H];
        for (int i = 0; i < frame.length; i++) {
            // Each byte is its index modulo 256; pixel (40, 20) is index 2640, value 80.
            frame[i] = (byte) i;
        }
        CroppedLuminanceSource source = new CroppedLuminanceSource(frame, W, H, LEFT, TOP, 30, 10, false);
        byte[] matrix = source.getMatrix();
        Bitmap grey = source.renderGreyscaleBitmap();
        assertEquals(30, grey.getWidth());
        assertEquals(10, grey.getHeight());
        for (int y = 0; y < 10; y++) {
            byte[] row = source.getRow(y, null);
            for (int x = 0; x < 30; x++) {
                // Masking with 0xff reads the signed byte as 0 to 255.
                int grey8 = frame[(TOP + y) * W + LEFT + x] & 0xff;
                assertEquals(grey8, row[x] & 0xff);
                // The matrix packs the crop's rows at the crop width of 30, not the frame width.
                assertEquals(grey8, matrix[y * 30 + x] & 0xff);
                // Multiplying by 0x10101 copies the grey into red, green and blue under opaque
                // alpha: 80 becomes 0xFF505050.
                assertEquals(0xFF000000 | grey8 * 0x10101, grey.getPixel(x, y));
            }
        }

        // Row 10 is one past the last row of a crop 10 rows high.
        assertThrows(IllegalArgumentException.class, () -> source.getRow(10, null));
        // Left 80 plus width 60 is 140, beyond the frame width of 130.
        assertThrows(IllegalArgumentException.class, () -> new CroppedLuminanceSource(frame, W, H, 80, 0, 60, 60, false));
        // Top 50 plus height 60 is 110, beyond the frame height of 100.
        assertThrows(IllegalArgumentException.class, () -> new CroppedLuminanceSource(frame, W, H, 0, 50, 60, 60, false));
    }
}
