/*
 * Holds the settings for a liveness check driven by a list of segment configurations. These are
 * camera facing and preferred size, face size ratios, position and proximity tolerances, a light
 * score threshold, the minimum count of valid segments, a transition type, a preview overlay
 * alpha, and dot size and color. The nested Builder gathers optional boxed values, and build()
 * replaces each null with a constant default. The exceptions are segmentList, which must be set,
 * and dotColorResId, which has no default and stays null. The private constructor stores the
 * values unchanged, and the getters hand them back.
 */
package com.bribetra.android.dot.dto;

import android.hardware.Camera;

import com.bribetra.android.dot.camera.CameraSize;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;

import java.io.Serializable;
import java.util.List;

public class LivenessCheck2Arguments implements Serializable {

    /**
     * Setters store their argument and return this builder for chaining. Passing null to a setter
     * restores that field's default at build time; for segmentList it makes build() throw.
     */
    public static class Builder {

        private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

        /**
         * This is one shared CameraSize instance built from 800 and 600. Every built object that
         * leaves the size unset gets this same reference.
         */
        private static final CameraSize DEFAULT_PREFERRED_CAMERA_SIZE = new CameraSize(800,600);

        private static final double DEFAULT_MIN_FACE_SIZE_RATIO = 0.1;

        private static final double DEFAULT_MAX_FACE_SIZE_RATIO = 0.28;

        private static final double DEFAULT_POSITION_TOLERANCE = 0.25;

        private static final double DEFAULT_PROXIMITY_TOLERANCE = 0.5;

        private static final double DEFAULT_LIGHT_SCORE_THRESHOLD = 0.35;

        private static final int DEFAULT_MIN_VALID_SEGMENT_COUNT = 4;

        /**
         * It is a float literal because the matching field and getter use float, unlike the double
         * ratios and tolerances.
         */
        private static final float DEFAULT_CAMERA_PREVIEW_OVERLAY_ALPHA = 1F;

        /**
         * The outer class name qualifies this constant, so it is the enum declared in this file,
         * not the like-named enum in LivenessCheckArguments.
         */
        private static final LivenessCheck2Arguments.TransitionType DEFAULT_TRANSITION_TYPE = LivenessCheck2Arguments.TransitionType.FADING;

        private static final int DEFAULT_DOT_SIZE = 50;

        private Integer cameraFacing;

        private CameraSize preferredCameraSize;

        private Double minFaceSizeRatio;

        private Double maxFaceSizeRatio;

        private Double positionTolerance;

        private Double proximityTolerance;

        private Double lightScoreThreshold;

        /**
         * This field has no default. build() rejects null, but it accepts an empty list as is.
         */
        private List<SegmentConfiguration> segmentList;

        private Integer minValidSegmentCount;

        private TransitionType transitionType;

        private Float cameraPreviewOverlayAlpha;

        private Integer dotSize;

        /**
         * It is left null unless set, and build() passes it through without a default, so
         * getDotColorResId() can return null.
         */
        private Integer dotColorResId;

        /**
         * Example: a builder given only a segment list yields front facing, the shared 800/600
         * size, ratios 0.1 and 0.28, tolerances 0.25 and 0.5, threshold 0.35, 4 valid segments,
         * FADING, alpha 1, dot size 50 and a null color id.
         */
        public LivenessCheck2Arguments build() {

            // The list is checked before any object is made, so no object exists when the list is
            // missing. The builder keeps its fields, so build() can be called again once
            // segmentList is set.
            if(segmentList == null) {
                throw new IllegalStateException("'segmentList' cannot be null.");
            }

            return new LivenessCheck2Arguments(
                    cameraFacing != null ? cameraFacing : DEFAULT_CAMERA_FACING,
                    preferredCameraSize != null ? preferredCameraSize : DEFAULT_PREFERRED_CAMERA_SIZE,
                    minFaceSizeRatio != null ? minFaceSizeRatio : DEFAULT_MIN_FACE_SIZE_RATIO,
                    maxFaceSizeRatio != null ? maxFaceSizeRatio : DEFAULT_MAX_FACE_SIZE_RATIO,
                    positionTolerance != null ? positionTolerance : DEFAULT_POSITION_TOLERANCE,
                    proximityTolerance != null ? proximityTolerance : DEFAULT_PROXIMITY_TOLERANCE,
                    lightScoreThreshold != null ? lightScoreThreshold : DEFAULT_LIGHT_SCORE_THRESHOLD,
                    segmentList,
                    minValidSegmentCount != null ? minValidSegmentCount : DEFAULT_MIN_VALID_SEGMENT_COUNT,
                    transitionType != null ? transitionType : DEFAULT_TRANSITION_TYPE,
                    cameraPreviewOverlayAlpha != null ? cameraPreviewOverlayAlpha : DEFAULT_CAMERA_PREVIEW_OVERLAY_ALPHA,
                    dotSize != null ? dotSize : DEFAULT_DOT_SIZE,
                    dotColorResId
            );
        }

        public Builder cameraFacing(final Integer cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public Builder preferredCameraSize(final CameraSize preferredCameraSize) {
            this.preferredCameraSize = preferredCameraSize;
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

        public Builder positionTolerance(final Double positionTolerance) {
            this.positionTolerance = positionTolerance;
            return this;
        }

        public Builder proximityTolerance(final Double proximityTolerance) {
            this.proximityTolerance = proximityTolerance;
            return this;
        }

        public Builder lightScoreThreshold(final Double lightScoreThreshold) {
            this.lightScoreThreshold = lightScoreThreshold;
            return this;
        }

        public Builder segmentList(final List<SegmentConfiguration> segmentList) {
            this.segmentList = segmentList;
            return this;
        }

        public Builder minValidSegmentCount(final Integer minValidSegmentCount) {
            this.minValidSegmentCount = minValidSegmentCount;
            return this;
        }

        public Builder transitionType(final TransitionType type) {
            this.transitionType = type;
            return this;
        }

        public Builder cameraPreviewOverlayAlpha(final Float cameraPreviewOverlayAlpha) {
            this.cameraPreviewOverlayAlpha = cameraPreviewOverlayAlpha;
            return this;
        }

        public Builder dotSize(final Integer dotSize) {
            this.dotSize = dotSize;
            return this;
        }

        public Builder dotColorResId(final Integer dotColorResId) {
            this.dotColorResId = dotColorResId;
            return this;
        }

    }


    /**
     * This enum is distinct from LivenessCheckArguments.TransitionType even though the constants
     * match. Values of one cannot be passed where the other is expected.
     */
    public enum TransitionType {
        MOVING,
        FADING
    }

    private final int cameraFacing;

    private final CameraSize preferredCameraSize;

    private final double minFaceSizeRatio;

    private final double maxFaceSizeRatio;

    private final double positionTolerance;

    private final double proximityTolerance;

    private final double lightScoreThreshold;

    /**
     * The field holds the same list reference the builder received, not a copy, so later changes
     * to that list show through getSegmentList().
     */
    private final List<SegmentConfiguration> segmentList;

    private final int minValidSegmentCount;

    private final TransitionType transitionType;

    private final float cameraPreviewOverlayAlpha;

    private final int dotSize;

    /**
     * It is boxed, unlike dotSize, so it can hold null when no color was set.
     */
    private final Integer dotColorResId;

    private LivenessCheck2Arguments(
            final int cameraFacing,
            final CameraSize preferredCameraSize,
            final double minFaceSizeRatio,
            final double maxFaceSizeRatio,
            final double positionTolerance,
            final double proximityTolerance,
            final double lightScoreThreshold,
            final List<SegmentConfiguration> segmentList,
            final int minValidSegmentCount,
            final TransitionType transitionType,
            final float cameraPreviewOverlayAlpha,
            final int dotSize,
            final Integer dotColorResId
            ) {
        this.cameraFacing = cameraFacing;
        this.preferredCameraSize = preferredCameraSize;
        this.minFaceSizeRatio = minFaceSizeRatio;
        this.maxFaceSizeRatio = maxFaceSizeRatio;
        this.positionTolerance = positionTolerance;
        this.proximityTolerance = proximityTolerance;
        this.lightScoreThreshold = lightScoreThreshold;
        this.segmentList = segmentList;
        this.minValidSegmentCount = minValidSegmentCount;
        this.transitionType = transitionType;
        this.cameraPreviewOverlayAlpha = cameraPreviewOverlayAlpha;
        this.dotSize = dotSize;
        this.dotColorResId = dotColorResId;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public float getCameraPreviewOverlayAlpha() {
        return cameraPreviewOverlayAlpha;
    }

    public Integer getDotColorResId() {
        return dotColorResId;
    }

    public int getDotSize() {
        return dotSize;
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

    public int getMinValidSegmentCount() {
        return minValidSegmentCount;
    }

    public double getPositionTolerance() {
        return positionTolerance;
    }

    public CameraSize getPreferredCameraSize() {
        return preferredCameraSize;
    }

    public double getProximityTolerance() {
        return proximityTolerance;
    }

    public List<SegmentConfiguration> getSegmentList() {
        return segmentList;
    }

    public TransitionType getTransitionType() {
        return transitionType;
    }

}
