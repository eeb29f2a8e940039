/*
 * Wraps a drawable together with an alpha value and an x/y position; only alpha is pushed into the
 * drawable, while x and y are just stored for whoever draws it.
 */
package com.bribetra.android.dot.livenesscheck.animation;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

public class DrawableHolder {
    private final Drawable drawable;

    private int alpha;
    private int x;
    private int y;

    public DrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }

    @Keep
    public int getAlpha() {
        return alpha;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Keep
    public int getX() {
        return x;
    }

    @Keep
    public int getY() {
        return y;
    }

    @Keep
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // The field and the drawable change together, so getAlpha matches what the drawable was
        // last given.
        drawable.setAlpha(alpha);
    }

    @Keep
    public void setX(int x) {
        this.x = x;
    }

    @Keep
    public void setY(int y) {
        this.y = y;
    }
}
