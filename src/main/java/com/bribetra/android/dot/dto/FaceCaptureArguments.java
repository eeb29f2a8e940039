/*
 * Holds the fixed settings for a face capture run: camera facing, the minimum and maximum face
 * size ratios, a light score threshold and two flags. The nested Builder collects optional boxed
 * values. Its build() replaces each value left null with its constant default and passes all six
 * to the private constructor, so instances come from the builder. Every stored field is a final
 * primitive, and each getter returns it as built.
 */
package com.bribetra.android.dot.dto;

import android.hardware.Camera;

import java.io.Serializable;

public class FaceCaptureArguments implements Serializable {

    /**
     * Setters only store their argument and return this builder for chaining. No value or range is
     * checked here, so the ratios and threshold reach the built object exactly as given.
     */
    public static class Builder {

        private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

        private static final double DEFAULT_MIN_FACE_SIZE_RATIO = 0.1;

        private static final double DEFAULT_MAX_FACE_SIZE_RATIO = 0.24;

        private static final double DEFAULT_LIGHT_SCORE_THRESHOLD = 0.3;

        private static final boolean DEFAULT_ALTERNATIVE_INSTRUCTIONS = false;

        private static final boolean DEFAULT_SHOW_CHECK_ANIMATION = true;

        /**
         * The fields are boxed so that null can mean unset, and build() substitutes the matching
         * default for any null.
         */
        private Integer cameraFacing;

        private Double minFaceSizeRatio;

        private Double maxFaceSizeRatio;

        private Double lightScoreThreshold;

        private Boolean alternativeInstructions;

        private Boolean showCheckAnimation;

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * produce several objects. Example: new Builder().minFaceSizeRatio(0.15).build() gives
         * front facing, ratios 0.15 and 0.24, threshold 0.3, alternativeInstructions false and
         * showCheckAnimation true.
         */
        public FaceCaptureArguments build() {
            return new FaceCaptureArguments(
                    cameraFacing != null ? cameraFacing : DEFAULT_CAMERA_FACING,
                    minFaceSizeRatio != null ? minFaceSizeRatio : DEFAULT_MIN_FACE_SIZE_RATIO,
                    maxFaceSizeRatio != null ? maxFaceSizeRatio : DEFAULT_MAX_FACE_SIZE_RATIO,
                    lightScoreThreshold != null ? lightScoreThreshold : DEFAULT_LIGHT_SCORE_THRESHOLD,
                    alternativeInstructions != null ? alternativeInstructions : DEFAULT_ALTERNATIVE_INSTRUCTIONS,
                    showCheckAnimation != null ? showCheckAnimation : DEFAULT_SHOW_CHECK_ANIMATION
            );
        }

        /**
         * Passing null clears any earlier value, so build() falls back to the front-facing
         * default; the other setters behave the same way for their fields.
         */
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

        public Builder lightScoreThreshold(final Double lightScoreThreshold) {
            this.lightScoreThreshold = lightScoreThreshold;
            return this;
        }

        public Builder alternativeInstructions(final Boolean alternativeInstructions) {
            this.alternativeInstructions = alternativeInstructions;
            return this;
        }

        public Builder showCheckAnimation(final Boolean showCheckAnimation) {
            this.showCheckAnimation = showCheckAnimation;
            return this;
        }
    }

    /**
     * These fields are assigned once in the constructor and never change afterwards.
     */
    private final int cameraFacing;

    private final double minFaceSizeRatio;

    private final double maxFaceSizeRatio;

    private final double lightScoreThreshold;

    private final boolean alternativeInstructions;

    private final boolean showCheckAnimation;

    private FaceCaptureArguments(
            final int cameraFacing,
            final double minFaceSizeRatio,
            final double maxFaceSizeRatio,
            final double lightScoreThreshold,
            final boolean alternativeInstructions,
            final boolean showCheckAnimation
    ) {

        this.cameraFacing = cameraFacing;
        this.minFaceSizeRatio = minFaceSizeRatio;
        this.maxFaceSizeRatio = maxFaceSizeRatio;
        this.lightScoreThreshold = lightScoreThreshold;
        this.alternativeInstructions = alternativeInstructions;
        this.showCheckAnimation = showCheckAnimation;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public double getLightScoreThreshold() {
        return lightScoreThreshold;
    }

    public double getMaxFaceSizeRatio() {
        return maxFaceSizeRatio;
    }

    public double getMinFaceSizeRatio() {
        return minFaceSizeRatio;
    }

    public boolean isAlternativeInstructions() {
        return alternativeInstructions;
    }

    public boolean isShowCheckAnimation() {
        return showCheckAnimation;
    }
}
