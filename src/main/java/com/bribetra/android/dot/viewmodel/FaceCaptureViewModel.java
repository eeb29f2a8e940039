/*
 * Runs a guided face capture. Preview frames after the first ten go to a FaceTracker, the first
 * detected face of each frame goes to a FaceValidator, and each valid face becomes a Candidate for
 * a StepController that works through presence, position, light and capturing steps. Step changes,
 * the chosen candidate, or completion without one are published as LiveData, along with the
 * current frame for preview. The step controller starts in the constructor, while the camera and
 * tracker live only between startCamera and stopCamera.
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
import com.bribetra.android.dot.dto.FaceCaptureArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.StepController;
import com.bribetra.android.dot.facecapture.analysis.FaceState;
import com.bribetra.android.dot.facecapture.steps.CapturingStep;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.steps.DoneStep;
import com.bribetra.android.dot.facecapture.steps.LightStep;
import com.bribetra.android.dot.facecapture.steps.PositionStep;
import com.bribetra.android.dot.facecapture.steps.PresenceStep;
import com.bribetra.android.dot.facecapture.tracking.Candidate;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.facecapture.tracking.FaceTracker;
import com.bribetra.android.dot.facecapture.tracking.FaceValidator;
import com.bribetra.android.dot.image.conversion.PhotoConverter;
import com.bribetra.android.dot.utils.SingleEventLiveData;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceCaptureViewModel extends AndroidViewModel {

    private static final String TAG = Utils.dotTag(FaceCaptureViewModel.class);

    private final FaceCaptureArguments arguments;

    private final SingleEventLiveData<Integer> cameraState;

    /**
     * Latest frame for display. It is posted both for frames without faces and for frames whose
     * face passed validation.
     */
    private final MutableLiveData<Photo> photo;

    private final MutableLiveData<CaptureStep> step;

    private final SingleEventLiveData<DetectedFace> face;

    /**
     * Fires once, with a null value, when the step controller reports that there is no candidate.
     */
    private final SingleEventLiveData<Void> completed;

    private int rotation;

    private final CameraController.Listener cameraListener;

    private final Camera.PreviewCallback previewCallback;
    private final FaceTracker.TrackerListener faceTrackerListener;

    private final AtomicBoolean detecting;

    private FaceTracker faceTracker;

    private final FaceValidator.ValidationListener validationListener;

    private final FaceValidator validator;

    private final StepController.CaptureListener stepListener;

    private final StepController stepController;

    private int frameSkipCount = 0;

    public FaceCaptureViewModel(Application application, FaceCaptureArguments arguments) {
        super(application);

        this.arguments = arguments;

        this.cameraState = new SingleEventLiveData<>();
        this.photo = new MutableLiveData<>();
        this.step = new MutableLiveData<>();
        this.face = new SingleEventLiveData<>();
        this.completed = new SingleEventLiveData<>();

        this.cameraListener = new CameraController.Listener() {
            @Override
            public void onOpenSuccess() {
                // postValue hands the code to the main thread. The codes are 0 opened, 1 open
                // failed, 2 released and 3 release failed.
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

                // Frames arriving after stopCamera are dropped here, before faceTracker, which
                // stopCamera nulls, is used. The check and the use hold the view model's lock, as
                // stopCamera does.
                synchronized (FaceCaptureViewModel.this) {
                    if (!detecting.get()) {
                        return;
                    }

                    // The Photo takes the controller's current preview resolution and format and
                    // the last rotation given to setRotation.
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

                // While the steps run, a frame without faces resets the step controller and is
                // still posted for preview. After the controller stops running, such frames change
                // nothing.
                if (stepController.isRunning()) {
                    stepController.reset();

                    FaceCaptureViewModel.this.photo.postValue(photo);
                }
            }


            @Override
            public void onFaces(final List<DetectedFace2> faces) {
                Logger2.debug(TAG, "BribetraFaceTrackerListener: Faces detected.");

                // Only the first detected face is validated and the others are dropped. The
                // validator answers through validationListener.
                validator.submit(faces.get(0));
            }
        };

        this.detecting = new AtomicBoolean();

        this.validationListener = new FaceValidator.ValidationListener() {
            @Override
            public void onNoFace() {
                // A failed validation is only logged: neither the steps nor the preview frame
                // change.
                Logger2.error(TAG, "Face validation failed.");
            }

            @Override
            public void onValidFace(final FaceState state) {
                // Valid faces reach the steps only while the controller runs, and the frame the
                // face came from is posted for preview.
                if (stepController.isRunning()) {
                    final Candidate candidate = new Candidate(state.getFrame(), state);
                    stepController.onFace(candidate);

                    FaceCaptureViewModel.this.photo.postValue(state.getFrame().getPhoto());
                }
            }
        };

        validator = new FaceValidator(validationListener);

        stepListener = new StepController.CaptureListener() {
            @Override
            public void onNoCandidate() {
                completed.postValue(null);
            }

            @Override
            public void onCandidate(Candidate candidate) {
                // The chosen candidate's photo is converted to BGR and paired with its Face in the
                // DetectedFace that is published once through face.
                final RgbImage image = PhotoConverter
                        .toBgrImage(candidate.getFace().getPhoto());
                final Face face = candidate.getFace().getFace();

                final DetectedFace detectedFace = new DetectedFace(image, face);

                FaceCaptureViewModel.this.face.postValue(detectedFace);
            }

            @Override
            public void onStepChanged(CaptureStep captureStep) {
                step.postValue(captureStep);
            }
        };

        // Steps run in list order: presence, position, light with the arguments' score threshold,
        // capturing with 2000, and a final done step only when the check animation is enabled.
        final List<CaptureStep> steps = new ArrayList<>();

        steps.add(new PresenceStep());
        steps.add(new PositionStep());
        steps.add(new LightStep(arguments.getLightScoreThreshold()));

        steps.add(new CapturingStep(2000));

        if (this.arguments.isShowCheckAnimation()) {
            steps.add(new DoneStep());
        }

        stepController = new StepController(stepListener, steps);
        // The controller starts with the view model, before any startCamera, and later camera
        // sessions do not restart it.
        stepController.start();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void onCleared() {
        // Runs when the view model is cleared: it stops the validator and detaches the step
        // listener. The camera and tracker are released only through stopCamera.
        validator.stop();
        stepController.clearListener();
    }

    public LiveData<Integer> getCameraState() {
        return cameraState;
    }

    public LiveData<Photo> getPhoto() {
        return photo;
    }

    public LiveData<CaptureStep> getStep() {
        return step;
    }

    public LiveData<DetectedFace> getFace() {
        return face;
    }

    public LiveData<Void> getCompleted() {
        return completed;
    }

    public void startCamera() {
        frameSkipCount = 0;
        CameraController.getInstance().openInBackground(arguments.getCameraFacing(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, new CameraSize(800, 600),
                previewCallback, cameraListener);

        // The same order as the simple view model: the tracker and its listener are set up before
        // detecting becomes true.
        faceTracker = new FaceTracker(arguments.getMinFaceSizeRatio(),
                arguments.getMaxFaceSizeRatio());
        faceTracker.setListener(faceTrackerListener);

        detecting.set(true);
    }

    /**
     * Holds the lock that the preview callback takes, so no frame reaches the closed tracker. A
     * second call finds the tracker null.
     */
    public synchronized void stopCamera() {
        detecting.set(false);

        if (faceTracker != null) {
            faceTracker.close();
            faceTracker = null;
        }
    }

    /**
     * Reads the step controller directly, so the result can be ahead of the last value observers
     * got through step, because postValue delivers later.
     */
    public CaptureStep getCurrentStep() {
        return stepController.currentStep();
    }

}
