/*
 * Immutable pair of double coordinates with Euclidean distance.
 */
package com.bribetra.commons.geom;

public class Vector2 {
    public final double x;
    public final double y;

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double distanceTo(Vector2 toPoint) {
        // Example: (1, 1) to (4, 5) gives sqrt(9 + 16) = 5.0.
        return Math.sqrt(  (this.x - toPoint.x)*(this.x - toPoint.x)
                + (this.y - toPoint.y)*(this.y - toPoint.y));
    }
}
