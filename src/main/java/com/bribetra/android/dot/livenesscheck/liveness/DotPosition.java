/*
 * Names the four corners of a unit square as enum constants, each holding an (x, y) point where 0
 * means left or top and 1 means right or bottom. It can pick a random corner outside an excluded
 * list and turn a constant's exact name back into the constant.
 */
package com.bribetra.android.dot.livenesscheck.liveness;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public enum DotPosition {
    TOP_LEFT(0, 0), TOP_RIGHT(1, 0), BOTTOM_LEFT(0, 1), BOTTOM_RIGHT(1, 1);

    private PointF point;

    DotPosition(float x, float y) {
        this.point = new PointF(x, y);
    }

    public PointF getPoint() {
        return point;
    }

    public static DotPosition getRandomPositionExclude(List<DotPosition> positions) {
        DotPosition[] allPositions = DotPosition.values();

        ArrayList<DotPosition> dotPositions = new ArrayList<>();

        for (DotPosition position : allPositions) {
            if (!positions.contains(position)) {
                dotPositions.add(position);
            }
        }

        // If every corner is excluded the list is empty and nextInt(0) throws
        // IllegalArgumentException; excluding only TOP_LEFT leaves three candidates, each drawn
        // with chance 1/3.
        return dotPositions.get(new Random().nextInt(dotPositions.size()));
    }

    public static DotPosition parse(String value) {
        for (DotPosition dotPosition : DotPosition.values()) {
            if (dotPosition.name().equals(value)) {
                return dotPosition;
            }
        }
        throw new RuntimeException(value + " could not be parsed");
    }

}
