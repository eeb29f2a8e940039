/*
 * Holds a Bitmap with the smallest and largest face size ratios to look for in it. The short
 * factory fills in 0.02 and 0.5.
 */
package com.bribetra.android.dot.face;

import android.graphics.Bitmap;

public class FaceImage {

    private static final double DEFAULT_MIN_FACE_SIZE_RATIO = 0.02d;
    private static final double DEFAULT_MAX_FACE_SIZE_RATIO = 0.5d;

    private final Bitmap bitmap;
    private final double minFaceSizeRatio;
    private final double maxFaceSizeRatio;

    public static FaceImage create(Bitmap bitmap) {
        return new FaceImage(bitmap, DEFAULT_MIN_FACE_SIZE_RATIO, DEFAULT_MAX_FACE_SIZE_RATIO);
    }

    public static FaceImage create(Bitmap bitmap, double minFaceSizeRatio, double maxFaceSizeRatio) {
        return new FaceImage(bitmap, minFaceSizeRatio, maxFaceSizeRatio);
    }

    /**
     * Accepts only 0 <= min <= max <= 1, checked in this order, and equal bounds pass. For
     * example, (0.1, 0.05) fails the second check, and (2, 1.5) also fails there before the upper
     * bound is tested.
     */
    private FaceImage(Bitmap bitmap, double minFaceSizeRatio, double maxFaceSizeRatio) {
        if (minFaceSizeRatio < 0) {
            throw new IllegalArgumentException("minFaceSizeRatio must be larger than 0");
        }
        else if (minFaceSizeRatio > maxFaceSizeRatio) {
            throw new IllegalArgumentException("minFaceSizeRatio must be smaller than maxFaceSizeRatio");
        }
        else if (maxFaceSizeRatio > 1) {
            throw new IllegalArgumentException("maxFaceSizeRatio must be smaller than 1");
        }

        this.bitmap = bitmap;
        this.minFaceSizeRatio = minFaceSizeRatio;
        this.maxFaceSizeRatio = maxFaceSizeRatio;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public double getMaxFaceSizeRatio() {
        return maxFaceSizeRatio;
    }

    public double getMinFaceSizeRatio() {
        return minFaceSizeRatio;
    }
}
