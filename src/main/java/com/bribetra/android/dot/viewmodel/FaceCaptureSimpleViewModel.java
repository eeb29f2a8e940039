/*
 * Drives a simple face capture screen: it opens the camera, feeds each preview frame after the
 * first ten to a FaceTracker, and publishes the results as LiveData for the UI. Camera open and
 * release outcomes arrive as integer codes, every tracker result replaces the face list, and a
 * capture request turns the next frame with faces into one DetectedFace. startCamera and
 * stopCamera bracket a session, and the preview callback and stopCamera share the view model's
 * lock, so the tracker is not used once stopCamera has closed it.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;
import android.hardware.Camera;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.camera.CameraSize;
import com.bribetra.android.dot.camera.FlashModes;
import com.bribetra.android.dot.dto.FaceCaptureSimpleArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.facecapture.tracking.FaceTracker;
import com.bribetra.android.dot.image.conversion.PhotoConverter;
import com.bribetra.android.dot.utils.SingleEventLiveData;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceCaptureSimpleViewModel extends AndroidViewModel {

    private static final String TAG = Utils.dotTag(FaceCaptureSimpleViewModel.class);

    private final FaceCaptureSimpleArguments arguments;

    /**
     * Single-event holder for the camera codes set by cameraListener: 0 opened, 1 open failed, 2
     * released, 3 release failed.
     */
    private final SingleEventLiveData<Integer> cameraState;

    private final MutableLiveData<List<DetectedFace2>> faces;

    private final SingleEventLiveData<DetectedFace> face;

    private int rotation;

    private final CameraController.Listener cameraListener;

    private final Camera.PreviewCallback previewCallback;
    private final FaceTracker.TrackerListener faceTrackerListener;

    /**
     * detecting gates frame processing between startCamera and stopCamera. capturing holds a
     * pending capture request until a frame with faces consumes it.
     */
    private final AtomicBoolean detecting;
    private final AtomicBoolean capturing;

    private FaceTracker faceTracker;

    private int frameSkipCount = 0;

    public FaceCaptureSimpleViewModel(Application application, FaceCaptureSimpleArguments arguments) {
        super(application);

        this.arguments = arguments;

        this.cameraState = new SingleEventLiveData<>();
        this.faces = new MutableLiveData<>();
        this.face = new SingleEventLiveData<>();

        this.cameraListener = new CameraController.Listener() {
            @Override
            public void onOpenSuccess() {
                // postValue hands the code to the main thread, so this works from whichever thread
                // the camera controller calls back on.
                cameraState.postValue(0);
            }

            @Override
            public void onOpenFail() {
                cameraState.postValue(1);
            }

            @Override
            public void onReleaseSuccess() {
                cameraState.postValue(2);
            }

            @Override
            public void onReleaseFail() {
                cameraState.postValue(3);
            }

            @Override
            public void onPictureTaken(byte[] data) {

            }

            @Override
            public void onShutter() {

            }

            @Override
            public void onFlashModeSet(FlashModes flashMode) {

            }

        };

        this.previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                // Skip the first frames after the camera opens
                if (frameSkipCount < 10) {
                    // startCamera resets the counter, so the first 10 frames after each open are
                    // skipped.
                    frameSkipCount++;
                    return;
                }

                // Frames arriving after stopCamera stop here, before the nulled faceTracker is
                // used. The check and the use hold the view model's lock, as stopCamera does.
                synchronized (FaceCaptureSimpleViewModel.this) {
                    if (!detecting.get()) {
                        return;
                    }

                    // The frame is wrapped with the controller's current preview resolution and
                    // format and the last rotation given to setRotation, which PhotoConverter
                    // later needs to decode it.
                    final Photo photo = new Photo(bytes, CameraController.getInstance().getPreviewResolution(), rotation,
                            CameraController.getInstance().getPreviewFormat());

                    faceTracker.processPhoto(photo);
                }
            }
        };

        this.faceTrackerListener = new FaceTracker.TrackerListener() {
            @Override
            public void onFrame(final Photo photo) {
                Logger2.debug(TAG, "BribetraFaceTrackerListener: Faces NOT found.");

                // Posting null tells observers that the current frame has no faces and replaces
                // the previous list.
                FaceCaptureSimpleViewModel.this.faces.postValue(null);
            }

            @Override
            public void onFaces(final List<DetectedFace2> faces) {
                Logger2.debug(TAG, "BribetraFaceTrackerListener: Faces detected.");

                FaceCaptureSimpleViewModel.this.faces.postValue(faces);

                // compareAndSet clears the request in the same step that reads it, so one
                // capture() call yields at most one DetectedFace even when several frames with
                // faces arrive. Only the first face in the list is converted and posted.
                if (capturing.compareAndSet(true, false)) {
                    final RgbImage image = PhotoConverter
                            .toBgrImage(faces.get(0).getPhoto());
                    final Face face = faces.get(0).getFace();

                    final DetectedFace detectedFace = new DetectedFace(image, face);

                    FaceCaptureSimpleViewModel.this.face.postValue(detectedFace);
                }
            }
        };

        this.detecting = new AtomicBoolean();
        this.capturing = new AtomicBoolean();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public LiveData<Integer> getCameraState() {
        return cameraState;
    }

    public LiveData<List<DetectedFace2>> getFaces() {
        return faces;
    }

    public LiveData<DetectedFace> getFace() {
        return face;
    }

    public void startCamera() {
        frameSkipCount = 0;
        CameraController.getInstance().openInBackground(arguments.getCameraFacing(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, new CameraSize(800, 600),
                previewCallback, cameraListener);

        // Each session gets a new tracker built from the arguments' face size ratios. detecting is
        // set only after the tracker and its listener are in place, so a frame that sees detecting
        // as true finds a ready tracker.
        faceTracker = new FaceTracker(arguments.getMinFaceSizeRatio(),
                arguments.getMaxFaceSizeRatio());
        faceTracker.setListener(faceTrackerListener);

        detecting.set(true);
    }

    /**
     * Clears the flag, then closes and drops the tracker while holding the lock that the preview
     * callback takes. A second call finds the tracker null and does nothing more.
     */
    public synchronized void stopCamera() {
        detecting.set(false);

        if (faceTracker != null) {
            faceTracker.close();
            faceTracker = null;
        }
    }

    /**
     * The request stays set until a frame with faces arrives, and calling this again before then
     * still produces only one face.
     */
    public void capture() {
        capturing.set(true);
    }
}
