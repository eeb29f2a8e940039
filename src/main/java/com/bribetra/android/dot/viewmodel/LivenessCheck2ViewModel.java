/*
 * Runs a face capture and then a liveness check on one camera preview stream, posting each outcome
 * as a ProcessEvent on results and each capture step change on steps. While capturing is set,
 * frames go to a FaceTracker, and the first face it reports passes through the FaceValidator into
 * the StepController's ordered steps. The chosen Candidate stops capture, moves faceCaptureState
 * from 0 to 1 and is posted as FACE_CAPTURE_SUCCESS. After startLiveness, frames reach the
 * FaceLivenessController only between its onInitialized callback and a terminal callback or
 * stopLiveness. The camera thread reads the flags, the tracker and the controller under the view
 * model's lock, which the stop methods also take.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;
import android.hardware.Camera;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.camera.FlashModes;
import com.bribetra.android.dot.dto.LivenessCheck2Arguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.dto.ProcessEvent;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.StepController;
import com.bribetra.android.dot.facecapture.tracking.Candidate;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.facecapture.tracking.FaceTracker;
import com.bribetra.android.dot.facecapture.tracking.FaceValidator;
import com.bribetra.android.dot.facecapture.analysis.FaceState;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.steps.CapturingStep;
import com.bribetra.android.dot.facecapture.steps.DoneStep;
import com.bribetra.android.dot.facecapture.steps.LightStep;
import com.bribetra.android.dot.facecapture.steps.LivenessCheckPositionStep;
import com.bribetra.android.dot.facecapture.steps.PresenceStep;
import com.bribetra.android.dot.image.conversion.PhotoConverter;
import com.bribetra.android.dot.livenesscheck.LivenessCheckResult;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessController;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.model.SegmentSettings;
import com.bribetra.android.dot.utils.DeferredLiveData;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LivenessCheck2ViewModel extends AndroidViewModel {

    private static final String TAG = Utils.dotTag(LivenessCheck2ViewModel.class);

    private final LivenessCheck2Arguments arguments;

    /**
     * This is the single outlet for camera, capture and liveness events, and every writer uses
     * postValue, so the callbacks may run off the main thread.
     */
    private final MutableLiveData<ProcessEvent> results;
    private final MutableLiveData<CaptureStep> steps;

    /**
     * Set by setCameraOrientation and copied into every Photo built from a preview frame.
     */
    private int cameraOrientation;

    /**
     * Maps the four open and release callbacks onto ProcessEvent types; the flash, shutter and
     * picture callbacks are empty, and frames arrive only through the preview callback.
     */
    private final CameraController.Listener cameraListener = new CameraController.Listener() {
        @Override
        public void onOpenSuccess() {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.CAMERA_OPEN_SUCCESS));
        }

        @Override
        public void onOpenFail() {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.CAMERA_OPEN_FAIL));
        }

        @Override
        public void onReleaseSuccess() {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.CAMERA_RELEASE_SUCCESS));
        }

        @Override
        public void onReleaseFail() {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.CAMERA_RELEASE_FAIL));
        }

        @Override
        public void onFlashModeSet(FlashModes flashMode) {

        }

        @Override
        public void onShutter() {

        }

        @Override
        public void onPictureTaken(byte[] data) {

        }
    };

    // openCamera resets this, so the first ten frames after each open are dropped.
    private int skippedFrames = 0;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The first preview frames are ignored.
            if (skippedFrames < 10) {
                skippedFrames++;
                return;
            }
            // The resolution and format are read from the CameraController singleton for each
            // frame, so a frame always carries the values current at that moment.
            Photo photo = new Photo(data, CameraController.getInstance().getPreviewResolution(), cameraOrientation, CameraController.getInstance().getPreviewFormat());
            // Capture wins over liveness. A frame reaches the liveness controller only while
            // capture is off and liveness is active. When both flags are false the frame is
            // dropped. The checks and the uses hold the view model's lock, as the stop methods do.
            synchronized (LivenessCheck2ViewModel.this) {
                if (capturing.get()) {
                    faceTracker.processPhoto(photo);
                } else if (livenessActive.get()) {
                    livenessController.processPhoto(photo, null);
                }
            }
        }
    };

    private FaceTracker faceTracker;
    /**
     * Links tracker output to validation: a frame without faces resets the step controller if it
     * is running, and a frame with faces forwards only the element at index 0 to the validator.
     */
    private final FaceTracker.TrackerListener faceTrackerListener = new FaceTracker.TrackerListener() {

        @Override
        public void onFrame(Photo photo) {
            Logger2.debug(TAG, "BribetraFaceTrackerListener: Faces NOT found.");
            if (stepController.isRunning()) {
                stepController.reset();
            }
        }

        @Override
        public void onFaces(List<DetectedFace2> faces) {
            Logger2.debug(TAG, "BribetraFaceTrackerListener: Faces detected.");
            DetectedFace2 face = faces.get(0);
            faceValidator.submit(face);
        }
    };

    /**
     * An invalid face is only logged, while a valid face becomes a Candidate built from its frame
     * and state and reaches the step controller only while it is running.
     */
    private final FaceValidator.ValidationListener faceValidationListener = new FaceValidator.ValidationListener() {
        @Override
        public void onNoFace() {
            Logger2.warn(TAG, "Face validation failed.");
        }

        @Override
        public void onValidFace(FaceState face) {
            if (stepController.isRunning()) {
                final Candidate candidate = new Candidate(face.getFrame(), face);
                stepController.onFace(candidate);
            }
        }
    };

    /**
     * Field initialisers run in textual order, so faceValidationListener is already assigned when
     * it is passed here; placing this line above it would pass null.
     */
    private final FaceValidator faceValidator = new FaceValidator(faceValidationListener);

    /**
     * Handles the outcome of the step sequence: with no candidate it posts FACE_CAPTURE_FAIL, and
     * with a candidate it ends the capture phase.
     */
    private final StepController.CaptureListener faceCaptureListener = new StepController.CaptureListener() {
        @Override
        public void onNoCandidate() {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.FACE_CAPTURE_FAIL));
        }

        @Override
        public void onCandidate(Candidate candidate) {
            // Capture stops first, so no further frames reach the tracker while the result is
            // being built.
            stopFaceCapture();

            // From here on, openCamera no longer starts face capture and stopCapture stops
            // liveness instead.
            faceCaptureState.set(1);

            RgbImage rgbImage = PhotoConverter.toBgrImage(candidate.getFace().getPhoto());
            Face face = candidate.getFace().getFace();
            DetectedFace detectedFace = new DetectedFace(rgbImage, face);

            results.postValue(ProcessEvent.of(ProcessEvent.EventType.FACE_CAPTURE_SUCCESS, detectedFace));
        }

        @Override
        public void onStepChanged(CaptureStep step) {
            steps.postValue(step);
        }
    };

    /**
     * Built and started once in the constructor, and then kept for the view model's whole life;
     * onCleared only clears its listener.
     */
    private final StepController stepController;

    /**
     * Built once from the arguments and used both to create the liveness controller and to start
     * it in onInitialized.
     */
    private final SegmentSettings segmentSettings;
    private FaceLivenessController livenessController;
    /**
     * Each terminal callback (done, segments exhausted, progress failed) clears livenessActive
     * before posting LIVENESS_CHECK_DONE, so later frames are dropped; the three differ only in
     * the LivenessCheckResult state.
     */
    private final FaceLivenessController.Callback livenessListener = new FaceLivenessController.Callback() {
        @Override
        public void onLivenessDone(float confidence, List<SegmentPhoto> segmentProbes) {
            livenessActive.set(false);

            LivenessCheckResult result = new LivenessCheckResult(LivenessCheckResult.State.DONE, confidence, segmentProbes);
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.LIVENESS_CHECK_DONE, result));
        }

        @Override
        public void onFaceStateChanged(FaceLivenessState state) {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.LIVENESS_CHECK_STATE_CHANGED, state));
        }

        @Override
        public void onSegmentStarted(PositionSegment segment) {
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.LIVENESS_CHECK_START_TRANSITION, segment));
        }

        @Override
        public void onSegmentsExhausted() {
            livenessActive.set(false);

            LivenessCheckResult result = new LivenessCheckResult(LivenessCheckResult.State.FAILED_NO_MORE_SEGMENTS);
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.LIVENESS_CHECK_DONE, result));
        }

        @Override
        public void onProgressFailed() {
            livenessActive.set(false);

            LivenessCheckResult result = new LivenessCheckResult(LivenessCheckResult.State.FAILED_EYES_NOT_DETECTED);
            results.postValue(ProcessEvent.of(ProcessEvent.EventType.LIVENESS_CHECK_DONE, result));
        }

        @Override
        public void onInitialized() {
            // Once the tracker is initialised the check starts with the given settings.
            // livenessActive is set so frames keep reaching the controller.
            livenessController.start(segmentSettings);

            livenessActive.set(true);
        }
    };

    // 0 while capturing the face, 1 once the liveness check has taken over.
    private final AtomicInteger faceCaptureState;
    /**
     * Set by startFaceCapture and cleared by stopFaceCapture; while it is true, frames go to the
     * tracker and liveness gets none.
     */
    private final AtomicBoolean capturing;
    /**
     * Set in the controller's onInitialized callback and cleared by stopLiveness or by any
     * terminal liveness callback.
     */
    private final AtomicBoolean livenessActive;

    public LivenessCheck2ViewModel(Application application, LivenessCheck2Arguments arguments) {
        super(application);

        this.arguments = arguments;

        this.results = new DeferredLiveData<>();
        this.steps = new MutableLiveData<>();

        // The StepController receives the steps in this order: presence, position, light,
        // capturing and done, with the tolerances and the light threshold taken from the
        // arguments.
        final List<CaptureStep> steps = new ArrayList<>();
        steps.add(new PresenceStep());
        steps.add(new LivenessCheckPositionStep(arguments.getPositionTolerance(), arguments.getProximityTolerance()));
        steps.add(new LightStep(arguments.getLightScoreThreshold()));
        steps.add(new CapturingStep(1000));
        steps.add(new DoneStep(0L));

        // faceCaptureListener is a field initialiser, so it is already assigned before this
        // constructor body runs.
        this.stepController = new StepController(faceCaptureListener, steps);
        this.stepController.start();

        segmentSettings = new SegmentSettings();
        segmentSettings.setSegments(arguments.getSegmentList());
        segmentSettings.setMinFaceSizeRatio(arguments.getMinFaceSizeRatio());
        segmentSettings.setMaxFaceSizeRatio(arguments.getMaxFaceSizeRatio());
        segmentSettings.setMinValidSegmentCount(arguments.getMinValidSegmentCount());
        segmentSettings.setProximityTolerance(arguments.getProximityTolerance());

        // The state starts at 0 and both flags start false, so frames are dropped until openCamera
        // calls startFaceCapture.
        faceCaptureState = new AtomicInteger(0);
        capturing = new AtomicBoolean();
        livenessActive = new AtomicBoolean();
    }

    /**
     * Each call builds a new tracker with the size-ratio limits from the arguments. The flag is
     * set last, after the tracker and its listener are in place, because the preview callback uses
     * faceTracker as soon as it reads capturing as true.
     */
    private void startFaceCapture() {
        faceTracker = new FaceTracker(arguments.getMinFaceSizeRatio(), arguments.getMaxFaceSizeRatio());
        faceTracker.setListener(faceTrackerListener);
        capturing.set(true);
    }

    /**
     * It holds the lock, so it waits for any frame still inside the preview callback's block. The
     * flag is cleared before the tracker is closed, and a repeat call finds faceTracker null and
     * only clears the flag.
     */
    private synchronized void stopFaceCapture() {
        capturing.set(false);
        if (faceTracker != null) {
            faceTracker.close();
            faceTracker = null;
        }
    }

    /**
     * It follows the same pattern as stopFaceCapture: under the lock the flag drops first, then
     * the controller is released and cleared, and with no controller only the flag changes.
     */
    private synchronized void stopLiveness() {
        livenessActive.set(false);

        if (livenessController != null) {
            livenessController.release();
            livenessController = null;
        }
    }

    @Override
    protected void onCleared() {
        // As in the other capture view models, validation stops and the step listener is cleared.
        faceValidator.stop();
        stepController.clearListener();
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public LiveData<ProcessEvent> getResults() {
        return results;
    }

    public LiveData<CaptureStep> getSteps() {
        return steps;
    }

    /**
     * Returns 0 during face capture and 1 once a candidate has been accepted; nothing in this
     * class sets it back to 0.
     */
    public int getFaceCaptureState() {
        return faceCaptureState.get();
    }

    /**
     * Resets the frame-skip counter and then opens the camera in the background with
     * continuous-video focus, and the open result arrives later as a ProcessEvent. Face capture
     * starts only in state 0, so reopening after a capture does not restart the tracker.
     */
    public void openCamera() {
        skippedFrames = 0;
        CameraController.getInstance().openInBackground(arguments.getCameraFacing(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, arguments.getPreferredCameraSize(), previewCallback, cameraListener);

        if (faceCaptureState.get() == 0) startFaceCapture();
    }

    public void stopCapture() {
        // Stops only the phase selected by the current state; any other value does nothing, and
        // the camera itself is not released here.
        switch (faceCaptureState.get()) {
            case 0:
                stopFaceCapture();
                break;
            case 1:
                stopLiveness();
                break;
        }
    }

    public void startLiveness() {
        // A new controller replaces the field, and frames reach it only after its onInitialized
        // callback sets livenessActive and only while capturing is false.
        livenessController = new FaceLivenessController(livenessListener, segmentSettings);
        livenessController.start();
    }

    public void pauseLiveness() {
        // Before startLiveness or after stopLiveness the field is null, so nothing is forwarded.
        if (livenessController != null) {
            livenessController.onTransitionFinished();
        }
    }
}
