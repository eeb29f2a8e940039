/*
 * Converts between Android ARGB_8888 bitmaps and packed 3-byte-per-pixel RgbImage data. Both
 * directions swap the first and third byte of each pixel and keep the middle one, so a round trip
 * restores those three bytes. toBitmap adds a fourth byte of 255, which fromBitmap drops.
 */
package com.bribetra.commons.bitmap;

import android.graphics.Bitmap;

import com.bribetra.commons.image.RgbImage;

import java.nio.ByteBuffer;

public class BitmapConverter {
    public static RgbImage fromBitmap(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Wrong Bitmap format (" + bitmap.getConfig() + ") - expecting : " + Bitmap.Config.ARGB_8888);
        }

        // The buffer is sized by getByteCount, filled by copyPixelsToBuffer, and then read through
        // its backing array.
        ByteBuffer pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixelBuffer);
        byte[] pixelData = pixelBuffer.array();

        // Convert RGBA to RGB
        final int BYTES_PER_PIXEL_ARGB8888 = 4;
        final int BYTES_PER_PIXEL_RGB888 = 3;
        final int redIndex = 0;
        final int greenIndex = 1;
        final int blueIndex = 2;

        // Three output bytes per four input bytes: a 100 x 50 bitmap gives 20000 input bytes and
        // 15000 output bytes.
        byte[] rgbBytes = new byte[pixelData.length / BYTES_PER_PIXEL_ARGB8888 * BYTES_PER_PIXEL_RGB888];

        for (int i = 0; i < pixelData.length / BYTES_PER_PIXEL_ARGB8888; i++) {
            final int indexRgb = BYTES_PER_PIXEL_RGB888 * i;
            final int indexArgb = BYTES_PER_PIXEL_ARGB8888 * i;
            // Input byte 2 goes to output byte 0 and input byte 0 to output byte 2, while byte 3
            // is dropped. Input {10, 20, 30, 40} becomes {30, 20, 10}.
            rgbBytes[indexRgb + redIndex] = pixelData[indexArgb + blueIndex];
            rgbBytes[indexRgb + greenIndex] = pixelData[indexArgb + greenIndex];
            rgbBytes[indexRgb + blueIndex] = pixelData[indexArgb + redIndex];
        }

        return new RgbImage(bitmap.getWidth(), bitmap.getHeight(), rgbBytes);
    }

    public static Bitmap toBitmap(RgbImage image) {
        final int BYTES_PER_PIXEL_RGB888 = 3;
        final int BYTES_PER_PIXEL_ARGB8888 = 4;
        final int rIndex = 0;
        final int gIndex = 1;
        final int bIndex = 2;
        final int aAlpha = 255;

        // Converting RBG to ARGB
        byte[] rgbABytes = new byte[image.pixelData.length / BYTES_PER_PIXEL_RGB888 * BYTES_PER_PIXEL_ARGB8888];

        for (int i = 0; i < rgbABytes.length / BYTES_PER_PIXEL_ARGB8888; i++) {
            final int indexArgb = BYTES_PER_PIXEL_ARGB8888 * i;
            final int indexRgb = BYTES_PER_PIXEL_RGB888 * i;
            // Mirrors fromBitmap: input {30, 20, 10} becomes {10, 20, 30, (byte) 255}.
            rgbABytes[indexArgb + rIndex] = image.pixelData[indexRgb + bIndex];
            rgbABytes[indexArgb + gIndex] = image.pixelData[indexRgb + gIndex];
            rgbABytes[indexArgb + bIndex] = image.pixelData[indexRgb + rIndex];
            rgbABytes[indexArgb + BYTES_PER_PIXEL_RGB888] = (byte) aAlpha;
        }

        Bitmap loadedBitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        // The bitmap takes the image's width and height and is filled from the wrapped array.
        loadedBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbABytes));

        return loadedBitmap;
    }

}
