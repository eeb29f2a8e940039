/*
 * Draws a tint over the whole canvas, optionally with a round hole, plus a circle outline and a
 * clockwise progress arc around that hole. Callers set circleRadius, cutout, progress and arcColor
 * through the setters, and draw uses whatever values are set at that moment. Until a radius is
 * set, only the plain tint is drawn. The arc appears only once progress is non-null. The outline
 * and arc rectangles are both inflated from one inner rectangle centred on the canvas, so the
 * rings line up with the hole.
 */
package com.bribetra.android.dot.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.utils.Utils;

public class CaptureOverlay extends OverlayRenderer {
    private Context context;
    private final int strokeWidth;
    private Integer progress;
    private boolean cutout;
    private Integer arcColor;
    private Integer circleRadius;

    public CaptureOverlay(Context context) {
        super();

        this.context = context;
        // Stroke width shared by the outline and the arc, computed once from Utils.toPixels with
        // 8.
        strokeWidth = (int) Utils.toPixels(context, 8, 1);
    }

    /**
     * Callers pass the canvas width and height as center, and the final halving turns that into
     * the canvas midpoint. Example: center (1000, 2000) and radius 100 become radius 200, giving
     * the rect (300, 800, 700, 1200).
     */
    private Rect centeredRect(Point center, int radius) {
        float radiusMarginFactor = 2f;
        radius *= radiusMarginFactor;

        int toCanvasCoordinateSystemFactor = 2;
        return new Rect((center.x - radius * toCanvasCoordinateSystemFactor) / 2, (center.y - radius * toCanvasCoordinateSystemFactor) / 2,
                (center.x + radius * toCanvasCoordinateSystemFactor) / 2, (center.y + radius * toCanvasCoordinateSystemFactor) / 2);
    }

    private Rect inflate(Rect rect, int margin) {
        return new Rect(rect.left - margin, rect.top - margin, rect.right + margin, rect.bottom + margin);
    }

    private void drawCircleOutline(Canvas canvas, Rect rect, int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.dot_face_capture_circle_outline));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
    }

    /**
     * The sweep starts at 270 degrees, the top of the circle on an Android canvas, and runs
     * clockwise by toDegrees(progress).
     */
    private void drawProgressArc(Canvas canvas, Rect progressArcRect, int arcColor, float strokeWidth, int progress) {
        Paint paint = new Paint();
        paint.setColor(arcColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        canvas.drawArc(new RectF(progressArcRect.left, progressArcRect.top, progressArcRect.right, progressArcRect.bottom), 270f, toDegrees(progress), false, paint);
    }

    private void drawOverlay(Canvas canvas, Rect backgroundCutout, boolean useHole) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.dot_face_capture_background_overlay));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Path path = new Path();
        // With EVEN_ODD fill, the area covered by both the rectangle and the circle is left
        // unpainted, which makes the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);

        if (useHole) {
            // backgroundCutout is read only here, so the null passed when no radius is set does no
            // harm while useHole is false.
            path.addCircle(backgroundCutout.centerX(), backgroundCutout.centerY(), backgroundCutout.width() / 2, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Integer arithmetic truncates: 50 gives 180, and 33 gives 118 (11880 / 100).
     */
    private int toDegrees(int percentage) {
        final int percentageFactor = 100;
        return percentage * 360 / percentageFactor;
    }

    public void setArcColor(int arcColorRes) {
        // The value goes straight to Paint.setColor, so it is used as a color value. It must be
        // set before draw runs with a non-null progress, because it is unboxed there.
        this.arcColor = arcColorRes;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void draw(Canvas canvas) {
        if (circleRadius != null) {
            Point center = new Point(canvas.getWidth(), canvas.getHeight());
            Rect circleInsideRect = centeredRect(center, circleRadius);
            // The arc rect is inflated by half the stroke so the arc's centred stroke starts at
            // the hole's edge. With radius 200 and stroke 8, the arc path has radius 204 and its
            // stroke covers 200 to 208. The outline path sits at 202, so its stroke spans 198 to
            // 206.
            Rect arcRect = inflate(circleInsideRect, strokeWidth / 2);
            Rect circleOutlineRect = inflate(circleInsideRect, strokeWidth / 4);

            // The tint is drawn first, then the outline, then the arc, so each later shape paints
            // over the earlier ones.
            drawOverlay(canvas, circleInsideRect, cutout);
            drawCircleOutline(canvas, circleOutlineRect, strokeWidth);

            if (progress != null) {
                drawProgressArc(canvas, arcRect, arcColor, strokeWidth, progress);
            }
        } else {
            drawOverlay(canvas, null, false);
        }
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setCutout(boolean cutout) {
        this.cutout = cutout;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }
}
