package com.bribetra.android.dot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes JPEG data into bitmaps.
 */
public final class Bitmaps {

    private Bitmaps() {
    }

    public static Bitmap fromJpeg(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decoded and scaled to the given size. */
    public static Bitmap fromJpeg(byte[] data, int width, int height) {
        Bitmap decoded = fromJpeg(data);
        return decoded == null ? null : Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
