/*
 * Immutable pair of float coordinates with value equality and conversion to IntPoint.
 */
package com.bribetra.commons.geom;

public class FloatPoint {
    private final float x;
    private final float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies both coordinates; other must not be null.
     */
    public FloatPoint(FloatPoint other) {
        this.x = other.x;
        this.y = other.y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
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
        final FloatPoint other = (FloatPoint) obj;
        // Because != is used, 0.0f equals -0.0f, and a NaN coordinate makes the point unequal even
        // to itself.
        if (this.x != other.x || this.y != other.y) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // -0.0f hashes as 0.0f, because equals treats them as equal.
        hash = 31 * hash + Float.floatToIntBits(x == 0.0f ? 0.0f : x);
        hash = 31 * hash + Float.floatToIntBits(y == 0.0f ? 0.0f : y);
        return hash;
    }

    public IntPoint toIntPoint() {
        // The casts truncate toward zero: (-1.7, 2.9) becomes (-1, 2).
        return new IntPoint((int) x, (int) y);
    }
}
