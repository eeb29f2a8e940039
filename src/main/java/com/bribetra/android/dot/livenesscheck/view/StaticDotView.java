/*
 * Shows a dot that jumps straight to each new position with no animation. showStep places the
 * holder and redraws at once. It then posts a delayed callback that calls the listener's onDone
 * after the segment's duration, so each step still lasts its full time.
 */
package com.bribetra.android.dot.livenesscheck.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.bribetra.android.dot.livenesscheck.animation.DrawableHolder;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;

public class StaticDotView extends BaseDotView {

    private DrawableHolder holder;

    public StaticDotView(Context context) {
        super(context);
    }

    private void initHolder() {
        // The bounds start at the origin with the intrinsic size, and onDraw applies the position
        // by translating the canvas.
        getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        holder = new DrawableHolder(getDrawable());
    }

    @Override
    public void showCenter() {
        placeHolder(holder, computePosition(new PointF(0.5f, 0.5f)));
        // Only showCenter raises the alpha, and showStep never changes it, so the dot stays hidden
        // in steps until showCenter has run.
        holder.setAlpha(255);
        invalidate();
    }

    @Override
    public void showStep(PositionSegment segment) {
        Point p = computePosition(segment.getPosition().getPoint());
        placeHolder(holder, p);
        invalidate();
        // Notify the listener once the segment's duration has elapsed
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getListener() != null) {
                    getListener().onDone();
                }
            }
        }, segment.getDuration());
    }

    @Override
    public void createDot(Float radius, Integer color) {
        super.createDot(radius, color);
        initHolder();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder != null) {
            // The canvas is translated back after drawing, so it is left as it was.
            canvas.translate(holder.getX(), holder.getY());
            holder.getDrawable().draw(canvas);
            canvas.translate(-holder.getX(), -holder.getY());
        }
    }

    @Override
    public void setup(Integer skinResource) {
        super.setup(skinResource);
        initHolder();
    }
}
