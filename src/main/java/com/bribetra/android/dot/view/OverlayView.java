/*
 * Draws the guided-capture overlay from a RendererRegistry that holds a CaptureOverlay and a
 * TrackingOverlay. Callers set the scale factor and frame Resolution, then call updateFeatures
 * with the current CaptureStep. That call configures both renderers and requests a redraw, and
 * onDraw paints each visible renderer.
 */
package com.bribetra.android.dot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.bribetra.android.dot.dto.Resolution;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.view.overlay.CaptureOverlay;
import com.bribetra.android.dot.view.overlay.OverlayRenderer;
import com.bribetra.android.dot.view.overlay.RendererRegistry;
import com.bribetra.android.dot.view.overlay.TrackingOverlay;
import com.bribetra.commons.geom.IntPoint;

/**
 * Guided capture's overlay: the capture circle with the step's progress, and the tracked face.
 */
public class OverlayView extends View {

    /**
     * Renderers are looked up by class in updateFeatures and drawn in the order getRenderers gives
     * them.
     */
    private final RendererRegistry renderers;
    /**
     * Defaults to 1, which makes the capture circle radius twice the view's shorter side until it
     * is set.
     */
    private float scaleFactor = 1f;
    private Resolution resolution;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tracking overlay starts hidden, so no face marker shows before the first update with
        // a face.
        renderers = new RendererRegistry(new CaptureOverlay(context), new TrackingOverlay(context).setVisible(false));
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    /** Circle radius from the scale factor (eye distance ratio), progress and tracked face from the step. */
    public void updateFeatures(CaptureStep step, boolean mirror) {
        // Radius is shorter view side × scaleFactor × 2, truncated to an int. For example, a 1080
        // × 1920 view with a factor of 0.2 gives 1080 × 0.2 × 2 = 432.
        CaptureOverlay capture = renderers.getRenderer(CaptureOverlay.class);
        capture.setCircleRadius((int) (Math.min(getWidth(), getHeight()) * scaleFactor * 2));
        // A null progress is passed when the step does not show progress.
        capture.setProgress(step.showsProgress() ? step.getProgress() : null);
        capture.setArcColor(step.getProgressColor());
        capture.setCutout(true);
        TrackingOverlay tracking = renderers.getRenderer(TrackingOverlay.class);
        // The marker is shown only when there is a current face and a usable resolution. The
        // zero-width check prevents a division by zero.
        if (step.getCurrentFace() != null && resolution != null && resolution.width > 0) {
            DetectedFace2 face = step.getCurrentFace().getFrame();
            // Frame-to-view scale comes from widths alone and is applied to both coordinates and
            // the radius. The x coordinate is flipped as width - x when mirror is set, for example
            // 1080 - 300 = 780.
            float scale = (float) getWidth() / resolution.width;
            int x = (int) (face.getCenter().getX() * scale);
            tracking.setCenter(new IntPoint(mirror ? getWidth() - x : x, (int) (face.getCenter().getY() * scale)));
            tracking.setRadius((int) (face.getEyeDistance() * scale));
            tracking.setVisible(true);
        } else {
            tracking.setVisible(false);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only renderers reporting isVisible are drawn, which is how the tracking marker is
        // hidden.
        for (OverlayRenderer renderer : renderers.getRenderers()) {
            if (renderer.isVisible()) {
                renderer.draw(canvas);
            }
        }
    }
}
