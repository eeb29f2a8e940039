package com.bribetra.android.dot.livenesscheck.model;

import com.bribetra.android.dot.camera.CameraSize;

import java.io.Serializable;
import java.util.List;

/**
 * Defaults apply until a setter overrides them.
 */
public class SegmentSettings implements Serializable {
    private List<SegmentConfiguration> segments;

    /**
     * Yaw and pitch limits are separate, so each axis can be tuned on its own.
     */
    private double yawThreshold = 0.10d;
    private double pitchThreshold = 0.24d;
    private Integer stableFrameCount = 50;

    private int minSegments = 1;
    private int maxRetries = 4;

    private double faceSizeRatio = 0.5;
    /**
     * Preview size, stable frame count and minimum segments have no accessors here and keep their
     * defaults.
     */
    private CameraSize previewSize = new CameraSize(800, 600);

    public List<SegmentConfiguration> getSegments() {
        return segments;
    }

    public void setYawThreshold(double yawThreshold) {
        this.yawThreshold = yawThreshold;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setSegments(List<SegmentConfiguration> segments) {
        this.segments = segments;
    }

    public double getYawThreshold() {
        return yawThreshold;
    }

    public void setPitchThreshold(double pitchThreshold) {
        this.pitchThreshold = pitchThreshold;
    }

    public double getPitchThreshold() {
        return pitchThreshold;
    }

    public void setFaceSizeRatio(double faceSizeRatio) {
        this.faceSizeRatio = faceSizeRatio;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public double getFaceSizeRatio() {
        return faceSizeRatio;
    }

    /**
     * Lists each segment, with a trailing ", " after the last one. segments must be set first.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Segments: ");
        for (SegmentConfiguration segment : segments) {
            result.append(segment.toString()).append(", ");
        }

        return result.toString();
    }
}
