/*
 * Hosts a full-size SurfaceView and drives the preview of the camera held by CameraController.
 * Creating the surface attaches the camera and starts its preview. Destroying the surface, or
 * detaching the layout from the window, stops the preview. The static startPreview and stopPreview
 * are shared with other surface views that show the same camera.
 */
package com.bribetra.android.dot.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.utils.Utils;

import java.io.IOException;

/**
 * Shows the preview of CameraController's open camera and starts it; stops it when the surface
 * goes. The camera itself is released by its controller, which also chose it by cameraFacing.
 */
public class CameraPreviewLayout extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * The log tag comes from Utils.dotTag for this class.
     */
    private static final String TAG = Utils.dotTag(CameraPreviewLayout.class);

    public CameraPreviewLayout(Context context, int viewId, int cameraFacing) {
        super(context);
        setId(viewId);
        SurfaceView surfaceView = new SurfaceView(context);
        // Registering this layout as the holder callback is what makes surfaceCreated, and so the
        // preview start, run once the surface exists.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * The preview is stopped before the view is torn down, even if the surface callback has not
     * fired yet. If surfaceDestroyed also runs, stopPreview is called twice; the second call is
     * caught like any other failure.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopPreview();
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing when CameraController has no camera. Setting the display must come before
     * startPreview, because the camera needs a surface to draw into. Failures are logged rather
     * than thrown, so a busy or released camera leaves the view blank instead of crashing.
     */
    public static void startPreview(SurfaceHolder holder) {
        Camera camera = CameraController.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, "Unable to start the camera preview.", e);
        }
    }

    /**
     * Also does nothing when there is no camera. A RuntimeException from stopPreview is logged as
     * a warning without its stack trace.
     */
    public static void stopPreview() {
        Camera camera = CameraController.getInstance().getCamera();
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Logger2.warn(TAG, "Unable to stop the camera preview.");
            }
        }
    }
}
