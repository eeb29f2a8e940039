/*
 * Collects the settings for a run of segments: the segment list, limits on face size relative to
 * image width, segment-count minimums and a proximity tolerance. Each setting except the list
 * starts with a default, and setters replace some of those defaults.
 */
package com.bribetra.android.dot.livenesscheck.model;

import com.bribetra.android.dot.camera.CameraSize;

import java.io.Serializable;
import java.util.List;

public class SegmentSettings implements Serializable {
    /**
     * Null until setSegments is called, and toString iterates it, so calling toString before then
     * throws NullPointerException.
     */
    private List<SegmentConfiguration> segments;

    /**
     * Face size limits are fractions of the image width.
     */
    private double minFaceSizeRatio = 0.10d;
    /**
     * For an 800-pixel-wide image, the default limits allow faces from 0.10 * 800 = 80 to 0.24 *
     * 800 = 192 pixels wide.
     */
    private double maxFaceSizeRatio = 0.24d;
    private Integer stableFrameCount = 50;

    private int minSegments = 1;
    private int minValidSegmentCount = 4;

    private double proximityTolerance = 0.5;
    private CameraSize previewSize = new CameraSize(800, 600);

    public List<SegmentConfiguration> getSegments() {
        return segments;
    }

    public void setMinFaceSizeRatio(double minFaceSizeRatio) {
        this.minFaceSizeRatio = minFaceSizeRatio;
    }

    public void setMinValidSegmentCount(int minValidSegmentCount) {
        this.minValidSegmentCount = minValidSegmentCount;
    }

    public void setSegments(List<SegmentConfiguration> segments) {
        this.segments = segments;
    }

    public double getMinFaceSizeRatio() {
        return minFaceSizeRatio;
    }

    public void setMaxFaceSizeRatio(double maxFaceSizeRatio) {
        this.maxFaceSizeRatio = maxFaceSizeRatio;
    }

    public double getMaxFaceSizeRatio() {
        return maxFaceSizeRatio;
    }

    public void setProximityTolerance(double proximityTolerance) {
        this.proximityTolerance = proximityTolerance;
    }

    public int getMinValidSegmentCount() {
        return minValidSegmentCount;
    }

    public double getProximityTolerance() {
        return proximityTolerance;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Segments: ");
        for (SegmentConfiguration segment : segments) {
            // Every entry is followed by ", ", so the text ends with a trailing separator, and an
            // empty list yields just "Segments: ".
            result.append(segment.toString()).append(", ");
        }

        return result.toString();
    }
}
