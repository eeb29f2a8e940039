/*
 * Opens, configures, switches the flash for, releases and takes pictures with one
 * android.hardware.Camera, and reports each outcome through a Listener. Opening and releasing are
 * posted to the shared camera thread from CameraThreadHolder, so they run one at a time in the
 * order posted. setFlashMode and takePicture act at once on whatever camera the last open stored.
 * Opening picks a preview size first, then a picture size matched to that preview's aspect ratio,
 * then focus and optionally flash modes, and applies them all in one setParameters call.
 * setFlashMode has an effect, and takePicture works, only after an open has succeeded.
 */
package com.bribetra.android.dot.camera;

import android.hardware.Camera;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.dto.Resolution;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.EnumLookup;
import com.bribetra.commons.geom.Fraction;

import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton. The open and release tasks write the camera field on the camera thread,
 * while setFlashMode and takePicture read it on the caller's thread. Releasing and setFlashMode hold
 * this controller's lock, so a camera is not released while its flash mode is being set.
 */
public class CameraController {

    private static final String TAG = Utils.dotTag(CameraController.class);

    /**
     * Used by the flash-aware open when the caller passes no flash mode, and applied only if the
     * camera lists it as supported.
     */
    private static final String CAMERA_DEFAULT_FLASH_MODE = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * Ratio that setOptimalPreviewSize prefers for preview sizes, compared through
     * Fraction.compareTo.
     */
    private static final Fraction DEFAULT_ASPECT_RATIO = new Fraction(4, 3);

    /**
     * Volatile because the camera thread writes it and other threads read it; it is null before
     * the first open and after a release.
     */
    private volatile Camera camera;
    /**
     * These three are recorded only by the open overload that takes a preview callback, and are
     * read from the chosen parameters before they are applied.
     */
    private Photo.ImageFormat pictureFormat;
    private Photo.ImageFormat previewFormat;
    private Resolution previewResolution;

    private CameraController() {
    }

    /**
     * InstanceHolder is initialized on the first call, and JVM class initialization guarantees a
     * single instance without explicit locking.
     */
    public static CameraController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Camera getCamera() {
        return camera;
    }

    public Photo.ImageFormat getPictureFormat() {
        return pictureFormat;
    }

    public Photo.ImageFormat getPreviewFormat() {
        return previewFormat;
    }

    public Resolution getPreviewResolution() {
        return previewResolution;
    }

    /**
     * Picks the largest picture size whose width/height ratio is within 0.1 of the current preview
     * size's ratio, or else the largest size of all, so it must run after the preview size is set.
     * For example, with a 1280x720 preview (1.78), 1920x1080 (1.78) qualifies and 4000x3000 (1.33)
     * does not.
     */
    private static void setBestPictureSize(Camera.Parameters parameters) {
        // The float cast avoids integer division, which would turn 1280/720 into 1.
        float previewAspectRatio = (float) parameters.getPreviewSize().width / parameters.getPreviewSize().height;

        //try to get picture size with same aspect ratio as the actual preview
        Camera.Size bestSize = null;
        for (Camera.Size supportedSize : parameters.getSupportedPictureSizes()) {
            float supportedSizeAspectRatio = (float) supportedSize.width / supportedSize.height;
            if (Math.abs(previewAspectRatio - supportedSizeAspectRatio) <= 0.1f) {
                //aspect ratio is close to the preview aspect ratio
                //if we do not have best size set or if the supported size is better then update the best size
                if (bestSize == null || supportedSize.width*supportedSize.height > bestSize.width*bestSize.height) {
                    bestSize = supportedSize;
                }
            }
        }

        if (bestSize == null) {
            //no picture size with same aspect ratio at the preview size
            //get the best supported picture size
            for (Camera.Size supportedSize : parameters.getSupportedPictureSizes()) {
                //check if that picture size is better than the actual best size
                if (bestSize == null || supportedSize.width*supportedSize.height > bestSize.width*bestSize.height) {
                    bestSize = supportedSize;
                }
            }
        }

        parameters.setPictureSize(bestSize.width, bestSize.height);
    }

    /**
     * Keeps the supported preview size with the most pixels; when areas are equal the
     * earlier-listed size stays, because only a strictly larger area replaces it.
     */
    private static void setBestPreviewSize(Camera.Parameters parameters) {
        Camera.Size bestSize = null;
        for (Camera.Size supportedSize : parameters.getSupportedPreviewSizes()) {
            if (bestSize == null || supportedSize.width*supportedSize.height > bestSize.width*bestSize.height) {
                bestSize = supportedSize;
            }
        }
        parameters.setPreviewSize(bestSize.width, bestSize.height);
    }

    /**
     * Tries, in order: the preferred size itself if it is supported and 4:3; the smallest 4:3 size
     * at least as wide and tall; the smallest size of any ratio that is at least as wide and tall;
     * and finally the largest size. For example, a preferred 800x600 that is unsupported, with
     * 640x480, 1024x768 and 1280x720 supported: 640x480 is too small, so 1024x768 is set.
     */
    private static void setOptimalPreviewSize(Camera.Parameters parameters, Camera.Size preferredCameraSize) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Sorting by ascending area makes the first match in each loop below the smallest adequate
        // size.
        Collections.sort(supportedPreviewSizes, new SizeComparator());

        //supported preview size match the preferred preview size and has the default aspect ratio
        //set the supported preview size explicitly
        if (supportedPreviewSizes.contains(preferredCameraSize)) {
            // The contains check above matches on width and height, because Camera.Size equality
            // compares those fields. A supported preferred size that is not 4:3 falls through to
            // the loops.
            if (new Fraction(preferredCameraSize.width, preferredCameraSize.height).compareTo(DEFAULT_ASPECT_RATIO) == 0) {
                parameters.setPreviewSize(preferredCameraSize.width, preferredCameraSize.height);
                return;
            }
        }

        //try to get supported preview size with correct aspect ratio
        for (Camera.Size supportedSize : supportedPreviewSizes) {
            Fraction aspectRatio = new Fraction(supportedSize.width, supportedSize.height);
            if (aspectRatio.compareTo(DEFAULT_ASPECT_RATIO) == 0 && supportedSize.width >= preferredCameraSize.width && supportedSize.height >= preferredCameraSize.height) {
                parameters.setPreviewSize(supportedSize.width, supportedSize.height);
                return;
            }
        }

        //try to get supported preview size with any aspect ratio
        for (Camera.Size supportedSize : supportedPreviewSizes) {
            if (supportedSize.width >= preferredCameraSize.width && supportedSize.height >= preferredCameraSize.height) {
                parameters.setPreviewSize(supportedSize.width, supportedSize.height);
                return;
            }
        }

        setBestPreviewSize(parameters);
    }

    /**
     * Posts the open to the camera thread and returns immediately, so the listener's callbacks run
     * on that thread. The focus mode is applied only if the camera lists it; otherwise the
     * camera's default focus mode remains.
     */
    public void openInBackground(final int cameraFacing, final String focusMode, final CameraSize preferredCameraSize, final Camera.PreviewCallback previewCallback, final Listener listener) {
        CameraThreadHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Opening camera.");

                try {
                    camera = Camera.open(cameraFacing);
                    Camera.Parameters cameraParameters = camera.getParameters();

                    if (preferredCameraSize != null) {
                        setOptimalPreviewSize(cameraParameters, camera.new Size(preferredCameraSize.getWidth(), preferredCameraSize.getHeight()));
                    } else {
                        setBestPreviewSize(cameraParameters);
                    }

                    setBestPictureSize(cameraParameters);

                    if (cameraParameters.getSupportedFocusModes() != null && cameraParameters.getSupportedFocusModes().contains(focusMode)) {
                        cameraParameters.setFocusMode(focusMode);
                    }


                    pictureFormat = EnumLookup.fromId(Photo.ImageFormat.class, cameraParameters.getPictureFormat());
                    previewFormat = EnumLookup.fromId(Photo.ImageFormat.class, cameraParameters.getPreviewFormat());
                    // These values come from the local parameters before setParameters, so they
                    // reflect the requested settings rather than a re-read from the camera.
                    previewResolution = Resolution.create(cameraParameters.getPreviewSize().width, cameraParameters.getPreviewSize().height);

                    camera.setParameters(cameraParameters);
                    camera.setPreviewCallback(previewCallback);

                    Logger2.debug(TAG, "Camera has been opened.");
                    Logger2.debug(TAG, "Camera preview size: " + cameraParameters.getPreviewSize().width + " x " + cameraParameters.getPreviewSize().height);
                    Logger2.debug(TAG, "Camera picture size: " + cameraParameters.getPictureSize().width + " x " + cameraParameters.getPictureSize().height);

                    if (listener != null) {
                        listener.onOpenSuccess();
                    }
                } catch (Exception e) {
                    // Any exception, from Camera.open through setParameters, lands here. The
                    // camera field may already hold the opened instance, because it is assigned
                    // right after Camera.open.
                    Logger2.error(TAG, "Unable to open camera.", e);

                    if (listener != null) {
                        listener.onOpenFail();
                    }
                }
            }
        });
    }

    /**
     * Follows the same sequence plus flash setup, but records no formats or preview resolution and
     * sets no preview callback. After onOpenSuccess it calls onFlashModeSet with the supported
     * flash modes and the mode now in the parameters; a camera without a flash yields a null list.
     */
    public void openInBackground(final int cameraFacing, final String focusMode, final String flashMode, final CameraSize preferredCameraSize, final Listener listener) {
        CameraThreadHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Opening camera.");
                try {
                    camera = Camera.open(cameraFacing);
                    Camera.Parameters cameraParameters = camera.getParameters();

                    if (preferredCameraSize != null) {
                        setOptimalPreviewSize(cameraParameters, camera.new Size(preferredCameraSize.getWidth(), preferredCameraSize.getHeight()));
                    } else {
                        setBestPreviewSize(cameraParameters);
                    }

                    setBestPictureSize(cameraParameters);

                    if (cameraParameters.getSupportedFocusModes() != null && cameraParameters.getSupportedFocusModes().contains(focusMode)) {
                        cameraParameters.setFocusMode(focusMode);
                    }

                    if (cameraParameters.getSupportedFlashModes() != null) {
                        // A null request falls back to off, and an unsupported mode is skipped, so
                        // the camera keeps its current mode.
                        String flashModeToSet = flashMode != null ? flashMode : CAMERA_DEFAULT_FLASH_MODE;
                        if (cameraParameters.getSupportedFlashModes().contains(flashModeToSet)) {
                            cameraParameters.setFlashMode(flashModeToSet);
                        }
                    }

                    camera.setParameters(cameraParameters);

                    Logger2.debug(TAG, "Camera has been opened.");
                    Logger2.debug(TAG, "Camera preview size: " + cameraParameters.getPreviewSize().width + " x " + cameraParameters.getPreviewSize().height);
                    Logger2.debug(TAG, "Camera picture size: " + cameraParameters.getPictureSize().width + " x " + cameraParameters.getPictureSize().height);

                    if (listener != null) {
                        listener.onOpenSuccess();
                    }

                    // getFlashMode reads the local parameters, so the active mode is the requested
                    // one if it was supported, or otherwise whatever the camera reported.
                    FlashModes flashModes = new FlashModes(cameraParameters.getSupportedFlashModes(), cameraParameters.getFlashMode());

                    if (listener != null) {
                        listener.onFlashModeSet(flashModes);
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "Unable to open camera.", e);

                    if (listener != null) {
                        listener.onOpenFail();
                    }
                }
            }
        });
    }

    /**
     * Posted to the same handler as the opens, so it runs after any open posted earlier. When no
     * camera is open it calls onReleaseFail instead.
     */
    public void releaseInBackground(final Listener listener) {
        CameraThreadHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "Releasing camera.");

                if (camera == null) {
                    Logger2.warn(TAG, "Unable to release camera.");

                    if (listener != null) {
                        listener.onReleaseFail();
                    }
                } else {
                    // Taking the controller's lock waits for a running setFlashMode to finish, and
                    // any later setFlashMode then sees null and returns.
                    synchronized (CameraController.this) {
                        camera.release();
                        camera = null;
                    }
                    Logger2.debug(TAG, "Camera has been released.");

                    if (listener != null) {
                        listener.onReleaseSuccess();
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. The parameters are re-read and written back even when the
     * requested mode is unsupported, in which case the flash stays as it was.
     */
    public synchronized void setFlashMode(String flashMode) {
        if(camera == null) {
            return;
        }

        final Camera.Parameters cameraParameters = camera.getParameters();
        final List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();

        // cameras without a flash report no supported flash modes
        if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
            Logger2.debug(TAG, "Flash mode set to: " + flashMode);
            cameraParameters.setFlashMode(flashMode);
        }

        camera.setParameters(cameraParameters);
    }

    /**
     * Runs on the caller's thread and needs an open camera, because camera is not null-checked
     * here. The shutter callback fires first, then the JPEG callback, and no raw-image callback is
     * requested.
     */
    public void takePicture(final Listener listener) {
        Logger2.debug(TAG, "Taking picture.");

        camera.takePicture(new ShutterListener(listener), null, new PictureListener(listener));
    }

    private static class InstanceHolder {
        private static final CameraController INSTANCE = new CameraController();
    }

    /**
     * Open, release and flash callbacks arrive on the camera thread. The shutter and picture
     * callbacks come through the wrappers below, which call the listener directly, so takePicture
     * needs a non-null listener.
     */
    public interface Listener {
        void onOpenSuccess();
        void onOpenFail();
        void onReleaseSuccess();
        void onReleaseFail();
        void onPictureTaken(byte[] data);
        void onShutter();
        void onFlashModeSet(final FlashModes flashModes);
    }

    private class ShutterListener implements Camera.ShutterCallback {

        private Listener listener;

        public ShutterListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onShutter() {
            Logger2.debug(TAG, "Shutter.");
            listener.onShutter();
        }
    }

    private class PictureListener implements Camera.PictureCallback {
        private final Listener listener;

        public PictureListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Logger2.debug(TAG, "Picture has been taken. Size: " + data.length);

            // Android stops the preview after a picture, so it is restarted here before the JPEG
            // data is passed on. This camera parameter shadows the controller's field.
            camera.startPreview();

            listener.onPictureTaken(data);
        }
    }


}
