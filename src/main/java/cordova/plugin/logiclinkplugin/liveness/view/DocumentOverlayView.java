/*
 * Fills the whole view with a background color, leaves a rounded-rectangle window clear and
 * outlines that window. The window comes from two inputs: the document aspect ratio and the share
 * of the view width it spans. Until both are set, nothing is drawn. The setters store values and
 * post a recompute. The recompute builds the window rectangle and then the even-odd path that
 * onDraw fills.
 */
package cordova.plugin.logiclinkplugin.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bribetra.android.dot.utils.Utils;
import com.riyadbank.strategic.R;

public class DocumentOverlayView extends View {

    private Paint backgroundPaint;
    private Paint outlinePaint;

    private float cornerRadius;

    private RectF cutoutRect;
    private Path cutoutPath;

    /**
     * Boxed so that null can mean not yet set; once a setter runs, the value stays non-null.
     */
    private Float aspect;
    private Float documentWidthRatio;

    public DocumentOverlayView(Context context) {
        super(context);
        setup(context);
    }

    public DocumentOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.document_capture_placeholder_background));
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        outlinePaint = new Paint();
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.document_capture_placeholder_outline));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Utils.toPixels(context, 2, TypedValue.COMPLEX_UNIT_DIP));

        // The window path and its outline share this 15 dp radius, so their corners coincide.
        cornerRadius = Utils.toPixels(context, 15, TypedValue.COMPLEX_UNIT_DIP);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;

        scheduleUpdate();

        // This immediate redraw still uses the old rectangle; the posted update redraws again with
        // the new one.
        invalidate();
    }

    public void setDocumentWidthRatio(float documentWidthRatio) {
        this.documentWidthRatio = documentWidthRatio;

        scheduleUpdate();
    }

    private void scheduleUpdate() {
        // Width and height are read when the posted task runs on the UI thread, not when the
        // setter is called.
        post(new Runnable() {
            @Override
            public void run() {
                computeCutoutRect();
                buildCutoutPath();

                invalidate();
            }
        });
    }

    private void computeCutoutRect() {
        if (aspect != null && documentWidthRatio != null) {
            // Example: a 1000 by 2000 view with ratio 0.9 and aspect 1.5 gives a 900 by 600 window
            // at left 50, top 700, right 950 and bottom 1300.
            final float width = getWidth() * documentWidthRatio;
            final float height = width / aspect;

            final float left = (getWidth() - width) / 2;
            final float top = (getHeight() - height) / 2;

            cutoutRect = new RectF(left, top, getWidth() - left, (getHeight() + height) / 2);
        } else {
            cutoutRect = null;
        }
    }

    private void buildCutoutPath() {
        if (cutoutRect != null) {
            // Even-odd fill leaves the rounded cutout transparent inside the full-view rectangle.
            cutoutPath = new Path();
            cutoutPath.setFillType(Path.FillType.EVEN_ODD);
            cutoutPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            cutoutPath.addRoundRect(cutoutRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawPath(cutoutPath, backgroundPaint);
    }

    private void drawOutline(Canvas canvas) {
        canvas.drawRoundRect(cutoutRect, cornerRadius, cornerRadius, outlinePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // cutoutPath is built whenever cutoutRect is, so checking the rectangle covers both draw
        // steps.
        if (cutoutRect != null) {
            drawBackground(canvas);
            // The outline is drawn after the background so the fill does not cover the stroke.
            drawOutline(canvas);
        }
    }
}
