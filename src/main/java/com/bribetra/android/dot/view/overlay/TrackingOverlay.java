/*
 * Draws two concentric circles, a background stroke and then an outline stroke, at a centre and
 * radius set from outside. Nothing is drawn until setCenter gets a non-null point, and the radius
 * stays 0 until setRadius is called.
 */
package com.bribetra.android.dot.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.geom.IntPoint;

public class TrackingOverlay extends OverlayRenderer {
    private Paint backgroundPaint = new Paint();
    private Paint outlinePaint;
    private IntPoint center;
    private int radius;

    public TrackingOverlay(Context context) {
        super();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.dot_face_capture_tracking_circle_background));
        // The background stroke width comes from Utils.toPixels with 4, and the outline's width
        // from Utils.toPixels with 2.
        backgroundPaint.setStrokeWidth(Utils.toPixels(context, 4, 1));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.dot_face_capture_tracking_circle_outline));
        outlinePaint.setStrokeWidth(Utils.toPixels(context, 2, 1));
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        if (center != null) {
            // Both circles use radius * 2, so setRadius(50) draws circles of radius 100. The
            // background goes first so the outline paints over it.
            canvas.drawCircle(center.getX(), center.getY(), radius * 2, backgroundPaint);
            canvas.drawCircle(center.getX(), center.getY(), radius * 2, outlinePaint);
        }
    }

    public void setCenter(IntPoint center) {
        this.center = center;
    }
}
