/*
 * Shared base for views that draw a single dot at relative positions. A subclass calls setup with
 * a drawable resource or createDot with a radius and color to install a drawable at alpha 0. It
 * then turns relative points into pixels with computePosition and places its holders with
 * placeHolder. The listener stored here is the one subclasses notify when a step ends.
 */
package com.bribetra.android.dot.livenesscheck.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bribetra.android.dot.livenesscheck.animation.DrawableHolder;

public abstract class BaseDotView extends View implements DotAnimation {
    private Drawable drawable;
    private Listener listener;

    public BaseDotView(Context context) {
        super(context);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Maps a relative position (0..1) to pixel coordinates keeping the dot inside the view
    protected Point computePosition(PointF p) {
        int dotWidth;
        int dotHeight;
        if (getDrawable() instanceof ShapeDrawable) {
            ShapeDrawable drawable = (ShapeDrawable) getDrawable();
            dotWidth = (int) drawable.getShape().getWidth();
            dotHeight = (int) drawable.getShape().getHeight();
        } else {
            dotWidth = getDrawable().getIntrinsicWidth();
            dotHeight = getDrawable().getIntrinsicHeight();
        }
        // The view size minus the dot size is the travel range, so p = 1 puts the dot's far edge
        // on the view's edge; with width 500, dot 40 and p.x 0.5, x = 460 * 0.5 = 230.
        int x = (int) ((getWidth() - dotWidth) * p.x);
        int y = (int) ((getHeight() - dotHeight) * p.y);
        return new Point(x, y);
    }

    protected void placeHolder(DrawableHolder holder, Point p) {
        holder.setX(p.x);
        holder.setY(p.y);
    }

    public void createDot(Float radius, Integer color) {
        OvalShape shape = new OvalShape();
        shape.resize(radius, radius);
        ShapeDrawable dot = new ShapeDrawable(shape);
        // color is a color resource id, resolved through the context.
        dot.getPaint().setColor(ContextCompat.getColor(getContext(), color));
        this.drawable = dot;
        // The dot starts fully transparent until a subclass raises its alpha.
        this.drawable.setAlpha(0);
    }

    protected Drawable getDrawable() {
        return drawable;
    }

    protected Listener getListener() {
        return listener;
    }

    public void setup(Integer skinResource) {
        drawable = ContextCompat.getDrawable(getContext(), skinResource);
        drawable.setAlpha(0);
    }
}
