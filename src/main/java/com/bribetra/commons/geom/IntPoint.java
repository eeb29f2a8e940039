/*
 * Immutable integer point with value equality, conversion to Vector2 and Euclidean distance;
 * ORIGIN is a shared (0, 0) instance.
 */
package com.bribetra.commons.geom;

public class IntPoint {
    /**
     * The public fields are deprecated; getX and getY return the same values.
     */
    @Deprecated
    public final int x;
    @Deprecated
    public final int y;
    public static final IntPoint ORIGIN = new IntPoint(0,0);

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }



    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IntPoint other = (IntPoint) obj;
        if (this.x != other.x || this.y != other.y) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2) hashes to 97 * (97 * 7 + 1) + 2 = 65962.
        int hash = 7;
        hash = 97 * hash + this.x;
        hash = 97 * hash + this.y;
        return hash;
    }

    // Vector2 is an object which allocate memory. - be careful with tight CPU/memory loop
    public Vector2 toVector2() {
        return new Vector2(x, y);
    }

    public double distanceTo(IntPoint toPoint) {
        // Both points are turned into doubles before measuring, so the differences cannot overflow
        // int. (0, 0) to (3, 4) gives 5.0.
        return this.toVector2().distanceTo(toPoint.toVector2());
    }
}
