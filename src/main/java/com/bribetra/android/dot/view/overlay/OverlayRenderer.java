/*
 * Base for overlay layers that paint themselves in draw; it holds a visibility flag, true by
 * default, whose setter returns this for chaining.
 */
package com.bribetra.android.dot.view.overlay;

import android.graphics.Canvas;

public abstract class OverlayRenderer {
    private boolean visible = true;

    public abstract void draw(Canvas canvas);

    public boolean isVisible() {
        return visible;
    }

    public OverlayRenderer setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
