/*
 * Holds an immutable rectangle given by its four edge coordinates in pixels, and can be
 * serialized.
 */
package com.bribetra.android.dot.dto;

import java.io.Serializable;

/**
 * A rectangle by its edges, in pixels.
 */
public class Rect implements Serializable {

    /**
     * Public and final, with no check that left is at most right or that top is at most bottom.
     */
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
