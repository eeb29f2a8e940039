/*
 * Holds an immutable image width and height in pixels, and can be serialized.
 */
package com.bribetra.android.dot.dto;

import java.io.Serializable;

/**
 * An image size in pixels.
 */
public class Resolution implements Serializable {

    public final int width;
    public final int height;

    /**
     * Private, so instances come only from the create factory.
     */
    private Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Resolution create(int width, int height) {
        return new Resolution(width, height);
    }
}
