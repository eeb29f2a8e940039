/*
 * Holds a camera picture size as an immutable width and height pair in pixels, and can be
 * serialized.
 */
package com.bribetra.android.dot.camera;

import java.io.Serializable;

/**
 * A camera picture size in pixels.
 */
public class CameraSize implements Serializable {

    /**
     * Set once in the constructor, with no check for zero or negative values.
     */
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
