/*
 * Runs a camera-based liveness check and reports it through separate single-event streams: camera
 * state codes, segment transitions, face state and the final result. Preview frames go to a
 * FaceLivenessController that startLiveness creates on a single-thread executor; until then, and
 * after stopLiveness, frames are dropped. The preview callback, the executor task and stopLiveness
 * all hold the view model's lock while they touch the controller. livenessResult is not fed by the
 * controller callbacks and is filled only through postResult.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;
import android.hardware.Camera;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.bribetra.android.dot.camera.CameraController;
import com.bribetra.android.dot.camera.FlashModes;
import com.bribetra.android.dot.dto.LivenessCheckArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.livenesscheck.LivenessCheckResult;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessController;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.model.SegmentSettings;
import com.bribetra.android.dot.utils.SingleEventLiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LivenessCheckViewModel extends AndroidViewModel {

    private final LivenessCheckArguments arguments;

    private final SingleEventLiveData<Integer> openCameraState;
    /**
     * Written only by postResult, while the controller's outcomes go to livenessFinished.
     */
    private final SingleEventLiveData<LivenessCheckResult> livenessResult;
    private final SingleEventLiveData<PositionSegment> livenessTransition;
    private final SingleEventLiveData<LivenessCheckResult> livenessFinished;
    private final SingleEventLiveData<FaceLivenessState> livenessState;

    /**
     * Set by setPreviewOrientation and copied into every Photo built from a preview frame.
     */
    private int previewOrientation;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Drops frames that arrive before startLiveness has created the controller or after
            // stopLiveness has cleared it. The check and the use hold the view model's lock, as
            // stopLiveness does.
            synchronized (LivenessCheckViewModel.this) {
                if (livenessController == null) {
                    return;
                }

                // The resolution and format are read from the CameraController singleton for each
                // frame.
                Photo photo = new Photo(data, CameraController.getInstance().getPreviewResolution(), previewOrientation, CameraController.getInstance().getPreviewFormat());
                livenessController.processPhoto(photo, null);
            }
        }
    };

    // Camera states: 0 open success, 1 open fail, 2 release success, 3 release fail.
    private final CameraController.Listener cameraListener = new CameraController.Listener() {
        @Override
        public void onOpenSuccess() {
            openCameraState.postValue(0);
        }

        @Override
        public void onOpenFail() {
            openCameraState.postValue(1);
        }

        @Override
        public void onReleaseSuccess() {
            openCameraState.postValue(2);
        }

        @Override
        public void onReleaseFail() {
            openCameraState.postValue(3);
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

    /**
     * A single worker runs the startLiveness tasks one at a time in call order, so two quick calls
     * never build controllers at the same time.
     */
    private final ExecutorService executor;

    private final SegmentSettings segmentSettings;
    private FaceLivenessController livenessController;
    /**
     * The done, segments-exhausted and progress-failed callbacks all post to livenessFinished and
     * differ only in the result state, while face state and segment starts have their own streams.
     */
    private final FaceLivenessController.Callback livenessListener = new FaceLivenessController.Callback() {
        @Override
        public void onLivenessDone(float confidence, List<SegmentPhoto> segmentProbes) {
            livenessFinished.postValue(new LivenessCheckResult(LivenessCheckResult.State.DONE, confidence, segmentProbes));
        }

        @Override
        public void onFaceStateChanged(FaceLivenessState state) {
            livenessState.postValue(state);
        }

        @Override
        public void onSegmentStarted(PositionSegment segment) {
            livenessTransition.postValue(segment);
        }

        @Override
        public void onSegmentsExhausted() {
            livenessFinished.postValue(new LivenessCheckResult(LivenessCheckResult.State.FAILED_NO_MORE_SEGMENTS));
        }

        @Override
        public void onProgressFailed() {
            livenessFinished.postValue(new LivenessCheckResult(LivenessCheckResult.State.FAILED_EYES_NOT_DETECTED));
        }

        @Override
        public void onInitialized() {
            // Once the tracker is initialised the check starts with the given settings, and frames
            // keep flowing because only the null check gates them.
            livenessController.start(segmentSettings);
        }
    };

    public LivenessCheckViewModel(Application application, LivenessCheckArguments arguments) {
        super(application);

        this.arguments = arguments;

        this.executor = Executors.newSingleThreadExecutor();

        this.openCameraState = new SingleEventLiveData<>();
        this.livenessResult = new SingleEventLiveData<>();
        this.livenessTransition = new SingleEventLiveData<>();
        this.livenessFinished = new SingleEventLiveData<>();
        this.livenessState = new SingleEventLiveData<>();

        // Built once from the arguments and shared by every controller that startLiveness creates.
        segmentSettings = new SegmentSettings();
        segmentSettings.setSegments(arguments.getSegmentList());
        segmentSettings.setMinFaceSizeRatio(arguments.getMinFaceSizeRatio());
        segmentSettings.setMaxFaceSizeRatio(arguments.getMaxFaceSizeRatio());
        segmentSettings.setMinValidSegmentCount(arguments.getMinValidSegmentCount());
        segmentSettings.setProximityTolerance(arguments.getProximityTolerance());
    }

    public void setPreviewOrientation(int previewOrientation) {
        this.previewOrientation = previewOrientation;
    }

    /**
     * Sets livenessResult with setValue rather than postValue, so as LiveData requires, it is
     * meant to be called on the main thread.
     */
    public void postResult(LivenessCheckResult result) {
        livenessResult.setValue(result);
    }

    public LiveData<Integer> getOpenCameraState() {
        return openCameraState;
    }

    public LiveData<LivenessCheckResult> getLivenessResult() {
        return livenessResult;
    }

    public LiveData<PositionSegment> getLivenessTransition() {
        return livenessTransition;
    }

    public LiveData<LivenessCheckResult> getLivenessFinished() {
        return livenessFinished;
    }

    public LiveData<FaceLivenessState> getLivenessState() {
        return livenessState;
    }

    /**
     * Only opens the camera; frames are dropped until startLiveness has created a controller, and
     * the open and release outcomes arrive on openCameraState.
     */
    public void openCamera() {
        CameraController.getInstance().openInBackground(arguments.getCameraFacing(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, arguments.getPreferredCameraSize(), previewCallback, cameraListener);
    }

    /**
     * The controller is created later on the executor thread. Right after this returns,
     * livenessController may still be null, and pauseLiveness and stopLiveness then do nothing. A
     * controller still running from an earlier call is released first.
     */
    public void startLiveness() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LivenessCheckViewModel.this) {
                    // The lock is already held here and is reentrant, so any earlier controller is
                    // released before the new one is assigned.
                    stopLiveness();
                    livenessController = new FaceLivenessController(livenessListener, segmentSettings);
                    livenessController.start();
                }
            }
        });
    }

    /**
     * Taking the lock makes it wait for a frame that is being processed, and once it returns the
     * preview callback finds null and drops frames. A task already queued by startLiveness can
     * still create a new controller afterwards.
     */
    public synchronized void stopLiveness() {
        if (livenessController != null) {
            livenessController.release();
            livenessController = null;
        }
    }

    @Override
    protected void onCleared() {
        // shutdown still runs a task that was already queued but accepts no new ones; the
        // controller is released only through stopLiveness.
        executor.shutdown();
    }

    public void pauseLiveness() {
        // The check and the call do not take the lock, unlike stopLiveness.
        if (livenessController != null) {
            livenessController.onTransitionFinished();
        }
    }
}
