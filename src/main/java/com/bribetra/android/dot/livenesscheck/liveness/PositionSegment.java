/*
 * Pairs a dot corner with an int duration and can turn the corner's float coordinates into a
 * DotPosition2 built from int values.
 */
package com.bribetra.android.dot.livenesscheck.liveness;

import com.bribetra.android.dot.livenesscheck.DotPosition2;

public class PositionSegment {
    private DotPosition position;
    private int duration;

    public PositionSegment(DotPosition position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public DotPosition getPosition() {
        return position;
    }

    public DotPosition2 toIntPoint() {
        // The casts lose nothing because every corner coordinate is 0 or 1, so BOTTOM_RIGHT passes
        // (1, 1) to the DotPosition2 constructor.
        return new DotPosition2((int) position.getPoint().x, (int) position.getPoint().y);
    }

    @Override
    public String toString() {
        return "PositionSegment:{" +
            "DotPosition:" + position.name() + ", " +
            "duration: " + duration +
            " }";
    }

}
