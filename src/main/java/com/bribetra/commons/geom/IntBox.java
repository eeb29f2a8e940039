/*
 * Holds an int width and height and an IntPoint position, with value equality and a text form.
 */
package com.bribetra.commons.geom;

public class IntBox {
    private int width;
    private int height;
    private IntPoint position;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public IntPoint getPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // A null position hashes as 0, matching equals, where Objects.equals treats two null
        // positions as equal.
        hash = 68 * hash + (position != null ? position.hashCode() : 0);
        hash = 68 * hash + this.width;
        hash = 68 * hash + this.height;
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
        final IntBox other = (IntBox) obj;
        return this.width == other.width && this.height == other.height && java.util.Objects.equals(position, other.position);
    }

    @Override
    public String toString() {
        // Formats as [[x, y], width, height], for example "[[1, 2], 3, 4]".
        return "[" + position.toString() + ", " + width + ", " + height + "]";
    }
}
