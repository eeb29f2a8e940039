/*
 * Holds a grid position whose coordinates must each be 0 or 1, and reports them scaled by 100.
 */
package com.bribetra.android.dot.livenesscheck;

public class DotPosition2 {

    private int x;
    private int y;

    public DotPosition2(int x, int y) {
        // Any other value, such as (1, 2), is rejected with an exception.
        if(((x == 0 || x == 1) && (y == 0 || y == 1))) {
            this.x = x;
            this.y = y;
        }
        else {
            throw new IllegalArgumentException("Liveness positions must be only 0 or 1");
        }
    }


    public int getX() {
        // A stored 0 or 1 comes back as 0 or 100.
        return x * 100;
    }

    public int getY() {
        return y * 100;
    }


    @Override
    public String toString() {
        return "DotPosition {" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
