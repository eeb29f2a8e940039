/*
 * Shows one dot that glides from its current place to each new position. showStep animates the
 * holder's x and y together over the segment's duration and calls the listener's onDone when the
 * motion ends. showCenter stops any motion and puts the dot in the middle at full alpha. setup or
 * createDot must come first, because they build the holder.
 */
package com.bribetra.android.dot.livenesscheck.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.bribetra.android.dot.livenesscheck.animation.DrawableHolder;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;

public class MovingDotView extends BaseDotView {

    private DrawableHolder holder;

    private AnimatorSet animatorSet;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };

    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (getListener() != null) {
                getListener().onDone();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public MovingDotView(Context context) {
        super(context);
    }

    private void initHolder() {
        // The bounds start at the origin with the intrinsic size, and onDraw positions the
        // drawable by translating the canvas.
        getDrawable().setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // The holder wraps the base drawable itself, not a copy.
        this.holder = new DrawableHolder(getDrawable());
    }

    private void cancelAnimation() {
        if (animatorSet != null) {
            // Listeners are removed before cancel, because cancelling fires onAnimationEnd and
            // would report a step that never finished.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public void showCenter() {
        cancelAnimation();
        placeHolder(holder, computePosition(new PointF(0.5f, 0.5f)));
        holder.setAlpha(255);
        invalidate();
    }

    @Override
    public void showStep(PositionSegment segment) {
        cancelAnimation();

        Point p = computePosition(segment.getPosition().getPoint());

        // With one target value, each animator starts from the holder's current x or y, so the dot
        // moves on from where the last step or showCenter left it.
        ObjectAnimator x = ObjectAnimator.ofInt(holder, "x", p.x);
        ObjectAnimator y = ObjectAnimator.ofInt(holder, "y", p.y);
        // Only the y animator redraws the view; x and y start together and share a duration, so
        // one redraw per frame covers both.
        y.addUpdateListener(updateListener);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(x, y);
        animatorSet.setDuration(segment.getDuration());
        animatorSet.addListener(animationListener);
        animatorSet.start();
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
