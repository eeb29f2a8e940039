package com.bribetra.android.dot.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A see-through surface for the front camera's preview: starts CameraController's camera preview
 * on it and stops it when it goes.
 */
public class FrontCameraTransparentSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public FrontCameraTransparentSurfaceView(Context context) {
        super(context);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraPreviewLayout.startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraPreviewLayout.stopPreview();
    }
}
