/*
 * Holds the settings for a segment-based liveness check. These are camera facing, preferred camera
 * size, face size ratios, a proximity tolerance, the segment list with the minimum count of valid
 * segments, a transition type, a dot size and optional resource ids for dot color, a drawable and
 * a background color. Compared with LivenessCheck2Arguments, it lacks the position tolerance,
 * light threshold and overlay alpha, and adds the drawable and background ids. The Builder's
 * build() requires segmentList, fills the other unset values with defaults, and passes the three
 * resource ids through as given.
 */
package com.bribetra.android.dot.dto;

import android.hardware.Camera;

import com.bribetra.android.dot.camera.CameraSize;
import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;

import java.io.Serializable;
import java.util.List;

public class LivenessCheckArguments implements Serializable {

    /**
     * Each setter stores its argument and returns this builder for chaining. Null restores the
     * default for fields that have one and leaves the resource ids null.
     */
    public static class Builder {

        private static final int DEFAULT_CAMERA_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

        /**
         * This is one shared CameraSize instance built from 800 and 600, handed by reference to
         * every object built without a preferred size.
         */
        private static final CameraSize DEFAULT_PREFERRED_CAMERA_SIZE = new CameraSize(800,600);

        private static final double DEFAULT_MIN_FACE_SIZE_RATIO = 0.1;

        private static final double DEFAULT_MAX_FACE_SIZE_RATIO = 0.28;

        private static final double DEFAULT_PROXIMITY_TOLERANCE = 0.5;

        private static final int DEFAULT_MIN_VALID_SEGMENT_COUNT = 4;

        /**
         * It resolves to this class's own TransitionType, declared below, not the enum of the same
         * name in LivenessCheck2Arguments.
         */
        private static final TransitionType DEFAULT_TRANSITION_TYPE = TransitionType.FADING;

        private static final int DEFAULT_DOT_SIZE = 50;

        private Integer cameraFacing;

        private CameraSize preferredCameraSize;

        private Double minFaceSizeRatio;

        private Double maxFaceSizeRatio;

        private Double proximityTolerance;

        private List<SegmentConfiguration> segmentList;

        private Integer minValidSegmentCount;

        private TransitionType transitionType;

        private Integer dotSize;

        private Integer dotColorResId;

        /**
         * drawableResId and backgroundColorResId, like dotColorResId, have no default constants,
         * so each stays null when not set.
         */
        private Integer drawableResId;

        private Integer backgroundColorResId;

        /**
         * Example: new Builder().segmentList(list).dotSize(80).build() gives front facing, the
         * shared 800/600 size, ratios 0.1 and 0.28, tolerance 0.5, 4 valid segments, FADING, dot
         * size 80 and three null resource ids.
         */
        public LivenessCheckArguments build() {

            // Only null is rejected here; an empty list passes. When the check fails, no object is
            // built and the builder keeps its fields.
            if(segmentList == null) {
                throw new IllegalStateException("'segmentList' cannot be null.");
            }

            return new LivenessCheckArguments(
                    cameraFacing != null ? cameraFacing : DEFAULT_CAMERA_FACING,
                    preferredCameraSize != null ? preferredCameraSize : DEFAULT_PREFERRED_CAMERA_SIZE,
                    minFaceSizeRatio != null ? minFaceSizeRatio : DEFAULT_MIN_FACE_SIZE_RATIO,
                    maxFaceSizeRatio != null ? maxFaceSizeRatio : DEFAULT_MAX_FACE_SIZE_RATIO,
                    proximityTolerance != null ? proximityTolerance : DEFAULT_PROXIMITY_TOLERANCE,
                    segmentList,
                    minValidSegmentCount != null ? minValidSegmentCount : DEFAULT_MIN_VALID_SEGMENT_COUNT,
                    transitionType != null ? transitionType : DEFAULT_TRANSITION_TYPE,
                    dotSize != null ? dotSize : DEFAULT_DOT_SIZE,
                    dotColorResId,
                    drawableResId,
                    backgroundColorResId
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

        public Builder proximityTolerance(final Double proximityTolerance) {
            this.proximityTolerance = proximityTolerance;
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

        public Builder dotSize(final Integer dotSize) {
            this.dotSize = dotSize;
            return this;
        }

        public Builder dotColorResId(final Integer dotColorResId) {
            this.dotColorResId = dotColorResId;
            return this;
        }

        public Builder drawableResId(final Integer drawableResId) {
            this.drawableResId = drawableResId;
            return this;
        }

        public Builder backgroundColorResId(final Integer backgroundColorResId) {
            this.backgroundColorResId = backgroundColorResId;
            return this;
        }

    }


    /**
     * This enum has the same constants as LivenessCheck2Arguments.TransitionType, but it is a
     * separate type, so values do not carry over between the two argument classes.
     */
    public enum TransitionType {
        MOVING,
        FADING
    }

    private final int cameraFacing;

    private final CameraSize preferredCameraSize;

    private final double minFaceSizeRatio;

    private final double maxFaceSizeRatio;

    private final double proximityTolerance;

    /**
     * The field stores the builder's list reference directly, so later edits to that list are
     * visible through getSegmentList().
     */
    private final List<SegmentConfiguration> segmentList;

    private final int minValidSegmentCount;

    private final TransitionType transitionType;

    private final int dotSize;

    /**
     * The three resource ids are boxed so null can mark an unset value, and callers of their
     * getters must handle null.
     */
    private final Integer dotColorResId;

    private final Integer drawableResId;

    private final Integer backgroundColorResId;

    private LivenessCheckArguments(
            final int cameraFacing,
            final CameraSize preferredCameraSize,
            final double minFaceSizeRatio,
            final double maxFaceSizeRatio,
            final double proximityTolerance,
            final List<SegmentConfiguration> segmentList,
            final int minValidSegmentCount,
            final TransitionType transitionType,
            final int dotSize,
            final Integer dotColorResId,
            final Integer drawableResId,
            final Integer backgroundColorResId
            ) {
        this.cameraFacing = cameraFacing;
        this.preferredCameraSize = preferredCameraSize;
        this.minFaceSizeRatio = minFaceSizeRatio;
        this.maxFaceSizeRatio = maxFaceSizeRatio;
        this.proximityTolerance = proximityTolerance;
        this.segmentList = segmentList;
        this.minValidSegmentCount = minValidSegmentCount;
        this.transitionType = transitionType;
        this.dotSize = dotSize;
        this.dotColorResId = dotColorResId;
        this.drawableResId = drawableResId;
        this.backgroundColorResId = backgroundColorResId;
    }

    public Integer getBackgroundColorResId() {
        return backgroundColorResId;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public Integer getDotColorResId() {
        return dotColorResId;
    }

    public int getDotSize() {
        return dotSize;
    }

    public Integer getDrawableResId() {
        return drawableResId;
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
