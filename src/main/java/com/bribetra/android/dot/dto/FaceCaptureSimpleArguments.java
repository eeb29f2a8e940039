/*
 * Holds the camera facing and the minimum and maximum face size ratios for a face capture that
 * needs only these three settings. The Builder keeps boxed values, where null means unset. Its
 * build() fills each null with a constant default before calling the private constructor, and the
 * getters return the stored primitives.
 */
package com.bribetra.android.dot.dto;

import android.hardware.Camera;

import java.io.Serializable;

public class FaceCaptureSimpleArguments implements Serializable {

    public static class Builder {

        private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

        private static final double DEFAULT_MIN_FACE_SIZE_RATIO = 0.1;

        private static final double DEFAULT_MAX_FACE_SIZE_RATIO = 0.24;

        private Integer cameraFacing;

        private Double minFaceSizeRatio;

        private Double maxFaceSizeRatio;

        /**
         * Example: new Builder().cameraFacing(null).maxFaceSizeRatio(0.3).build() yields the
         * front-facing default and ratios 0.1 and 0.3, because passing null leaves the facing
         * unset.
         */
        public FaceCaptureSimpleArguments build() {
            return new FaceCaptureSimpleArguments(
                    cameraFacing != null ? cameraFacing : DEFAULT_CAMERA_FACING,
                    minFaceSizeRatio != null ? minFaceSizeRatio : DEFAULT_MIN_FACE_SIZE_RATIO,
                    maxFaceSizeRatio != null ? maxFaceSizeRatio : DEFAULT_MAX_FACE_SIZE_RATIO
            );
        }

        public Builder cameraFacing(final Integer cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public Builder minFaceSizeRatio(final Double minFaceSizeRatio) {
            this.minFaceSizeRatio = minFaceSizeRatio;
            return this;
        }

        public Builder maxFaceSizeRatio(final Double maxFaceSizeRatio) {
            this.maxFaceSizeRatio = maxFaceSizeRatio;
            return this;
        }

    }

    /**
     * These final primitives are set once in the constructor, so the object does not change after
     * build().
     */
    private final int cameraFacing;

    private final double minFaceSizeRatio;

    private final double maxFaceSizeRatio;

    private FaceCaptureSimpleArguments(
            final int cameraFacing,
            final double minFaceSizeRatio,
            final double maxFaceSizeRatio) {

        this.cameraFacing = cameraFacing;
        this.minFaceSizeRatio = minFaceSizeRatio;
        this.maxFaceSizeRatio = maxFaceSizeRatio;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public double getMaxFaceSizeRatio() {
        return maxFaceSizeRatio;
    }

    public double getMinFaceSizeRatio() {
        return minFaceSizeRatio;
    }
}
