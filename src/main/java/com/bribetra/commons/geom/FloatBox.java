/*
 * Immutable box made of a FloatPoint position and a float width and height, with value equality.
 */
package com.bribetra.commons.geom;

public class FloatBox {
    private final float width;
    private final float height;
    private final FloatPoint position;

    public FloatBox(float x, float y, float width, float height) {
        this(new FloatPoint(x, y), width, height);
    }

    public FloatBox(FloatPoint position, float width, float height) {
        // The position is stored as a new copy, and a null position fails inside the copy
        // constructor, so this field is never null.
        this.position = new FloatPoint(position);
        this.width = width;
        this.height = height;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 68 * hash + (position != null ? position.hashCode() : 0);
        // Width and height are truncated to int for hashing, so 3.2 and 3.9 hash alike. This stays
        // consistent with equals, which compares the exact floats.
        hash = 68 * hash + (int) this.width;
        hash = 68 * hash + (int) this.height;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FloatBox other = (FloatBox) obj;
        // Float == treats 0.0f and -0.0f as equal and NaN as unequal to itself, so a box with a
        // NaN size equals nothing.
        return this.width == other.width && this.height == other.height && position.equals(other.position);
    }

    @Override
    public String toString() {
        return "[" + position.toString() + ", " + width + ", " + height + "]";
    }
}
