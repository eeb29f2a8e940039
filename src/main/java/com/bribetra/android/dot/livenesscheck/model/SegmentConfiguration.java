/*
 * Describes one segment as a target corner, kept as its enum name string, plus an int duration, in
 * a form that can be serialized.
 */
package com.bribetra.android.dot.livenesscheck.model;

import com.bribetra.android.dot.livenesscheck.liveness.DotPosition;

import java.io.Serializable;

public class SegmentConfiguration implements Serializable {
    private final String targetPosition;
    private final int duration;

    public SegmentConfiguration(String targetPosition, int duration) {
        this.targetPosition = targetPosition;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The stored string is parsed on every call, so an unknown or null name fails here with a
     * RuntimeException rather than at construction.
     */
    public DotPosition getTargetPosition() {
        return DotPosition.parse(targetPosition);
    }

    @Override
    public String toString() {
        return "Position: " + targetPosition + ", duration: " + duration;
    }
}
