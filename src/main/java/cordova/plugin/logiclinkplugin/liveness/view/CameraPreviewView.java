/*
 * Shows the camera preview in a SurfaceView, sized to the preview's aspect ratio and centered in
 * this view. The camera controller must already hold a configured camera, because the preview size
 * is read once here and reused at every layout. The surface callback is given the rotation
 * compensation for the display rotation passed in.
 */
package cordova.plugin.logiclinkplugin.liveness.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.utils.CameraUtils;

import cordova.plugin.logiclinkplugin.liveness.camera.PreviewSurfaceCallback;

@SuppressLint("ViewConstructor")
public class CameraPreviewView extends ViewGroup {

    private final SurfaceView surfaceView;

    private final Camera.Size previewSize;

    public CameraPreviewView(Context context, int cameraId, int displayRotation) {
        super(context);

        setId(cameraId);

        final Camera cameraImpl = CameraController.getInstance().getCamera();
        previewSize = cameraImpl.getParameters().getPreviewSize();

        surfaceView = new SurfaceView(context);

        int rotation = CameraUtils.calculatePreviewRotationCompensation(getContext(), displayRotation);

        final PreviewSurfaceCallback previewCallback = new PreviewSurfaceCallback(surfaceView.getHolder(), rotation);
        surfaceView.getHolder().addCallback(previewCallback);

        addView(surfaceView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The ratio is preview width over height. For example, a 1200 by 800 preview gives 1.5.
        final float previewRatio = previewSize.width / (float)previewSize.height;

        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // In portrait the surface spans the full width and takes its height from the ratio.
            // With ratio 1.5, width 1000, height 1700 and t at 0, the surface is 1500 tall and t
            // becomes 100. A surface taller than the view gets a negative offset and is cropped
            // equally top and bottom.
            final int surfaceHeight = (int) (getWidth() * previewRatio);

            t += (getHeight() - surfaceHeight) / 2;
            b = t + surfaceHeight;
        } else {
            // Landscape mirrors this: the surface spans the full height, takes its width from the
            // ratio and is centered horizontally.
            final int surfaceWidth = (int) (getHeight() * previewRatio);

            l += (getWidth() - surfaceWidth) / 2;
            r = l + surfaceWidth;
        }

        surfaceView.layout(l, t, r, b);
    }
}
