package cordova.plugin.logiclinkplugin.liveness.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.view.CameraPreviewLayout;

/**
 * Shows CameraController's open camera on the given surface, turned by the rotation (degrees)
 * once the surface exists; when the surface goes, stops the preview and releases the camera.
 */
public class PreviewSurfaceCallback implements SurfaceHolder.Callback {

    private final SurfaceHolder holder;
    private final int rotation;

    public PreviewSurfaceCallback(SurfaceHolder holder, int rotation) {
        this.holder = holder;
        this.rotation = rotation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        final Camera camera = CameraController.getInstance().getCamera();
        if (camera != null) {
            camera.setDisplayOrientation(rotation);
            CameraPreviewLayout.startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CameraPreviewLayout.stopPreview();
        CameraController.getInstance().releaseInBackground(null);
    }
}
