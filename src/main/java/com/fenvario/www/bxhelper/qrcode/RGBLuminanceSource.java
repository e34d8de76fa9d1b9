/*
 * Feeds an Android bitmap to ZXing as a LuminanceSource, keeping one byte per pixel in row-major
 * order.
 */
package com.fenvario.www.bxhelper.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class RGBLuminanceSource extends LuminanceSource {
    private byte[] bitmapPixels;

    public RGBLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(),
                getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The cast keeps the lowest 8 bits of each ARGB int, the blue channel, so black gives
            // 0 and white gives 0xFF.
            this.bitmapPixels[i] = (byte) pixels[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // Copies row y starting at y * width; row must be non-null and at least width long.
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
