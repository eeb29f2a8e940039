/*
 * Shows a dot that jumps between positions by cross-fading two copies of the base drawable. The
 * front holder is the visible one. Each step places the back holder at the new point and fades the
 * front out while the back fades in, over the segment's duration. When the animation ends, the two
 * roles are swapped and the listener is called. setup or createDot must run before showCenter or
 * showStep, because those calls build the holders.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.bribetra.android.dot.livenesscheck.animation.DrawableHolder;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;

public class CrossfadeDotView extends BaseDotView {

    /**
     * Animation of the running step, or null; kept so a new step or showCenter can stop it.
     */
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
            // The faded-in holder becomes the front one for the next step
            DrawableHolder previousFront = frontHolder;
            frontHolder = backHolder;
            backHolder = previousFront;
            // Only a completed step reaches here, because cancelAnimation removes this listener
            // before cancelling.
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
    private DrawableHolder frontHolder;
    private DrawableHolder backHolder;


    public CrossfadeDotView(Context context) {
        super(context);
    }

    private void initHolders() {
        frontHolder = createHolder();
        backHolder = createHolder();
    }

    private DrawableHolder createHolder() {
        // Each holder gets its own drawable so the two alphas can differ: a shape dot is copied by
        // shape and color, and any other drawable is copied through its constant state and mutate.
        Drawable newDrawable;
        if (getDrawable() instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) getDrawable();
            newDrawable = new ShapeDrawable(shapeDrawable.getShape());
            ((ShapeDrawable) newDrawable).getPaint().setColor(shapeDrawable.getPaint().getColor());
            newDrawable.setAlpha(0);
        } else {
            newDrawable = getDrawable().getConstantState().newDrawable().mutate();
            newDrawable.setBounds(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            newDrawable.setAlpha(0);
        }
        return new DrawableHolder(newDrawable);
    }

    private void cancelAnimation() {
        if (animatorSet != null) {
            // Listeners go first because cancelling an AnimatorSet also fires onAnimationEnd,
            // which would swap the holders and report the step done.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public void showCenter() {
        cancelAnimation();
        placeHolder(frontHolder, computePosition(new PointF(0.5f, 0.5f)));
        frontHolder.setAlpha(255);
        backHolder.setAlpha(0);
        invalidate();
    }

    @Override
    public void showStep(PositionSegment segment) {
        cancelAnimation();

        Point p = computePosition(segment.getPosition().getPoint());

        placeHolder(backHolder, p);

        // With a single target value, each animator starts from the holder's current alpha, so
        // after showCenter the front fades from 255 to 0 and the back from 0 to 255.
        ObjectAnimator fadeOut = ObjectAnimator.ofInt(frontHolder, "alpha", 0);
        ObjectAnimator fadeIn = ObjectAnimator.ofInt(backHolder, "alpha", 255);
        // One update listener is enough because both animators start together and share a
        // duration.
        fadeIn.addUpdateListener(updateListener);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeOut, fadeIn);
        animatorSet.setDuration(segment.getDuration());
        animatorSet.addListener(animationListener);
        animatorSet.start();
    }


    @Override
    public void createDot(Float radius, Integer color) {
        super.createDot(radius, color);
        initHolders();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frontHolder != null) {
            // Each drawable is drawn at its holder's offset, and the canvas is shifted back so the
            // next holder starts from the view origin.
            canvas.translate(frontHolder.getX(), frontHolder.getY());
            frontHolder.getDrawable().draw(canvas);
            canvas.translate(-frontHolder.getX(), -frontHolder.getY());
        }
        if (backHolder != null) {
            canvas.translate(backHolder.getX(), backHolder.getY());
            backHolder.getDrawable().draw(canvas);
            canvas.translate(-backHolder.getX(), -backHolder.getY());
        }
    }

    @Override
    public void setup(Integer skinResource) {
        super.setup(skinResource);
        initHolders();
    }
}
