/*
 * Draws a green outline circle around each detected face. A caller first sets the camera frame
 * Resolution, then passes each new list of faces to updateFaces. That method converts the faces
 * from frame pixels into view pixels, stores them and asks for a redraw. onDraw then paints the
 * stored circles. hideFeatures clears them.
 */
package com.bribetra.android.dot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bribetra.android.dot.dto.Resolution;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple capture's overlay: a circle around each detected face.
 */
public class FacesOverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each entry is {centre x, centre y, radius} in view pixels. The list is rebuilt on every
     * update and read in onDraw.
     */
    private final List<float[]> circles = new ArrayList<>();
    private Resolution resolution;

    public FacesOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    /**
     * Scale is view width over frame width, and it is applied to y as well. For example, a view
     * 1080 wide with a frame 720 wide gives a scale of 1.5. A face centred at x 200 then maps to x
     * 300, or to 1080 - 300 = 780 when mirror is set. An eye distance of 60 maps to a radius of
     * 90.
     */
    public void updateFaces(List<DetectedFace2> faces, boolean mirror) {
        circles.clear();
        // With no resolution set, or a width of zero, the circles stay cleared. That blanks the
        // overlay and avoids dividing by zero.
        if (resolution != null && resolution.width > 0) {
            float scale = (float) getWidth() / resolution.width;
            for (DetectedFace2 face : faces) {
                float x = face.getCenter().getX() * scale;
                circles.add(new float[]{mirror ? getWidth() - x : x, face.getCenter().getY() * scale, face.getEyeDistance() * scale});
            }
        }
        // Called even when the list ended up empty, so old circles disappear.
        invalidate();
    }

    public void hideFeatures() {
        circles.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] circle : circles) {
            canvas.drawCircle(circle[0], circle[1], circle[2], paint);
        }
    }
}
