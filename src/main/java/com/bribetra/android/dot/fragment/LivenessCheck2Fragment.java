/*
 * Runs a two-phase face liveness screen: first a face capture guided by instruction text and a
 * circle overlay, then a check in which the user follows an animated dot. The view model owns the
 * camera and the process. The fragment observes the model's result events and capture steps, turns
 * each into UI changes, and calls abstract hooks that a subclass implements to react to outcomes.
 * The camera is opened on each resume once permission is held, and its preview layout is torn down
 * on each pause. Arguments must be in the fragment's Bundle under ARGUMENTS before
 * onActivityCreated runs.
 */
package com.bribetra.android.dot.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.viewmodel.LivenessCheck2ViewModel;
import com.bribetra.android.dot.viewmodel.LivenessCheck2ViewModelFactory;
import com.bribetra.android.dot.dto.LivenessCheck2Arguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.dto.ProcessEvent;
import com.bribetra.android.dot.exception.WrappedRuntimeException;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.steps.DoneStep;
import com.bribetra.android.dot.facecapture.steps.CaptureState;
import com.bribetra.android.dot.livenesscheck.LivenessCheckResult;
import com.bribetra.android.dot.livenesscheck.view.BaseDotView;
import com.bribetra.android.dot.livenesscheck.view.CrossfadeDotView;
import com.bribetra.android.dot.livenesscheck.view.DotAnimation;
import com.bribetra.android.dot.livenesscheck.view.MovingDotView;
import com.bribetra.android.dot.livenesscheck.view.StaticDotView;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.utils.CameraUtils;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.dot.view.CameraPreviewLayout;

import java.util.List;

public abstract class LivenessCheck2Fragment extends Fragment {

    /**
     * Bundle key under which callers must store a serializable LivenessCheck2Arguments;
     * onActivityCreated throws IllegalArgumentException when it is absent.
     */
    public static final String ARGUMENTS = "arguments";

    private static final String TAG = Utils.dotTag(LivenessCheck2Fragment.class);

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    /**
     * Created on each CAMERA_OPEN_SUCCESS and removed on every pause, so it is null between a
     * pause and the next successful open.
     */
    private CameraPreviewLayout cameraLayout;
    private FrameLayout cameraFrameLayout;
    private TextView instructionTextView;

    /**
     * Dot diameter converted from the dp size in the arguments; used for the layout dot's final
     * width and for the transitional dot.
     */
    private float dotSizePixels;
    /**
     * Color resource from the arguments, or the theme's colorAccent when the arguments give none.
     */
    private int dotColorResId;

    /**
     * Stays null when the camera orientation cannot be computed, which is why onResume and onPause
     * check it.
     */
    private LivenessCheck2ViewModel livenessCheck2Model;

    private ViewGroup livenessCheckFragmentContainer;
    private View circleOverlayView;
    private View fullFrameOverlayView;
    /**
     * Layout dot that grows from its measured width to dotSizePixels when face capture ends, then
     * is hidden.
     */
    private View dotView;
    /**
     * Dot view built in code for each new view; every use casts it to DotAnimation, so each chosen
     * class must implement that interface.
     */
    private View transitionalView;

    private LivenessCheck2Arguments arguments;


    public LivenessCheck2Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_liveness_check_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        livenessCheckFragmentContainer = view.findViewById(R.id.liveness_check_fragment_container);
        cameraFrameLayout = view.findViewById(R.id.camera_frame);
        instructionTextView = view.findViewById(R.id.instruction);
        circleOverlayView = view.findViewById(R.id.circle_overlay);
        fullFrameOverlayView = view.findViewById(R.id.full_frame_overlay);
        dotView = view.findViewById(R.id.dot);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are read only when the key is present, so a missing Bundle and a missing key
        // both end in the exception below.
        if (getArguments() != null && getArguments().containsKey(ARGUMENTS)) {
            arguments = ((LivenessCheck2Arguments) getArguments().getSerializable(ARGUMENTS));
        }

        if (arguments == null) {
            throw new IllegalArgumentException("'arguments' cannot be null. You need set fragment arguments with LivenessCheck2Arguments instance under LivenessCheck2Fragment.ARGUMENTS key.");
        }

        dotSizePixels = Utils.toPixels(getActivity(), arguments.getDotSize(), TypedValue.COMPLEX_UNIT_DIP);

        // An explicit color in the arguments wins over the theme attribute.
        dotColorResId = arguments.getDotColorResId() != null ? arguments.getDotColorResId().intValue()
                : Utils.resolveColorAttrResourceId(getContext(), R.attr.colorAccent);

        LivenessCheck2ViewModelFactory factory = new LivenessCheck2ViewModelFactory(getActivity().getApplication(), arguments);

        final int cameraOrientation;

        // The orientation is needed before the model is built; on failure the subclass gets
        // onCameraAccessFailed and the method returns before any observer or dot view is set up.
        try {
            cameraOrientation = CameraUtils.calculatePreviewFrameRotationCompensation(getContext(), arguments.getCameraFacing());
        } catch (WrappedRuntimeException e) {

            Log.e(TAG, "Unable to access camera.", e);

            onCameraAccessFailed();

            return;
        }

        // The model is scoped to this fragment, so it outlives a view and keeps its capture state;
        // the factory is used only when no model exists yet.
        livenessCheck2Model = ViewModelProviders.of(this, factory).get(LivenessCheck2ViewModel.class);
        livenessCheck2Model.setCameraOrientation(cameraOrientation);

        // Both observers use the view's lifecycle owner, so they are removed with the view, and a
        // new observer first receives the latest value already held.
        livenessCheck2Model.getResults().observe(getViewLifecycleOwner(), new Observer<ProcessEvent>() {
            @Override
            public void onChanged(ProcessEvent processEvent) {
                switch (processEvent.getType()) {
                    case CAMERA_OPEN_SUCCESS: {
                        onCameraInitSuccess();
                        break;
                    }
                    case CAMERA_OPEN_FAIL: {
                        onCameraInitFail();
                        break;
                    }
                    case FACE_CAPTURE_SUCCESS: {
                        DetectedFace detectedFace = (DetectedFace) processEvent.getPayload();
                        onCaptureSuccess(detectedFace);
                        break;
                    }
                    case FACE_CAPTURE_FAIL: {
                        onFaceCaptureFail();
                        break;
                    }
                    case LIVENESS_CHECK_START_TRANSITION: {
                        // The payload is the segment the transitional dot animates toward.
                        PositionSegment positionSegment = (PositionSegment) processEvent.getPayload();
                        ((DotAnimation) transitionalView).showStep(positionSegment);
                        break;
                    }
                    case LIVENESS_CHECK_STATE_CHANGED: {
                        FaceLivenessState livenessState = (FaceLivenessState) processEvent.getPayload();
                        livenessCheckStateChanged(livenessState);
                        break;
                    }
                    case LIVENESS_CHECK_DONE: {
                        LivenessCheckResult livenessCheckResult = (LivenessCheckResult) processEvent.getPayload();
                        livenessCheckDone(livenessCheckResult);
                        break;
                    }
                }
            }
        });

        // A face captured before this view existed makes any DoneStep a replay.
        final boolean capturedBeforeView = livenessCheck2Model.getFaceCaptureState() == 1;

        livenessCheck2Model.getSteps().observe(getViewLifecycleOwner(), new Observer<CaptureStep>() {
            @Override
            public void onChanged(CaptureStep step) {
                // A null step shows the centering instruction and skips the state callback.
                if (step == null) {
                    instructionTextView.setText(R.string.dot_face_capture_instruction_step_position_centering);
                    instructionTextView.setVisibility(View.VISIBLE);
                    return;
                }

                // The state comes from the step, and the photo from its current face's frame, or
                // is null when the step has no face.
                final CaptureState captureState = CaptureState.fromCaptureStep(step);

                final Photo capturedFace = step.getCurrentFace() != null ? step.getCurrentFace().getFrame().getPhoto() : null;

                onCaptureStateChange(captureState, capturedFace);

                // A DoneStep ends the capture phase; faceCaptureDone runs the closing animation,
                // which then starts the liveness check.
                if (step instanceof DoneStep) {
                    // A DoneStep replayed to a view made after the capture must not replay the
                    // capture-done animation or start the liveness check a second time.
                    if (capturedBeforeView) {
                        // ignore face capture completion
                        return;
                    }
                    instructionTextView.setVisibility(View.GONE);
                    faceCaptureDone();
                } else {
                    instructionTextView.setText(step.getInstructionResId(true));
                    instructionTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both setups depend on dotSizePixels and dotColorResId, computed above.
        setupDotView();

        setupTransitionalView();
    }

    private void setupDotView() {
        // Only a GradientDrawable background is recolored; any other background keeps its own
        // color.
        Drawable background = dotView.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable dotShape = (GradientDrawable) background;
            dotShape.setColor(ContextCompat.getColor(getContext(), dotColorResId));
        }
    }

    private void setupTransitionalView() {
        // Each new view of this fragment gets its own dot view; the previous one stays with the
        // previous view.
        transitionalView = null;
        // In power-save mode on Lollipop or later, a StaticDotView is used whatever transition
        // type was requested; isPowerSaveMode exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
            transitionalView = new StaticDotView(getContext());
        }

        if (transitionalView == null) {
            // Otherwise the transition type selects crossfade or moving, and any other value
            // throws.
            switch (arguments.getTransitionType()) {
                case FADING:
                    transitionalView = new CrossfadeDotView(getContext());
                    break;
                case MOVING:
                    transitionalView = new MovingDotView(getContext());
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported transition type value: " + arguments.getTransitionType());
            }
        }

        // Only BaseDotView subclasses get a dot built with the given size and color.
        if (transitionalView instanceof BaseDotView) {
            BaseDotView dotView = (BaseDotView) transitionalView;
            dotView.createDot(dotSizePixels, dotColorResId);
        }

        DotAnimation dotAnimationView = (DotAnimation) transitionalView;
        // When the dot animation reports done, liveness is paused 150 ms later through a runnable
        // posted on the dot view.
        dotAnimationView.setListener(new DotAnimation.Listener() {
            @Override
            public void onDone() {
                transitionalView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        livenessCheck2Model.pauseLiveness();
                    }
                }, 150);
            }
        });

        // Inserting at childCount - 1 places the dot just below the container's last child, which
        // stays on top; with 5 children it goes in at index 4.
        livenessCheckFragmentContainer.addView(
                transitionalView,
                livenessCheckFragmentContainer.getChildCount() - 1
        );
    }

    /**
     * Receives every non-null step, including a replayed DoneStep that is otherwise ignored.
     */
    protected abstract void onCaptureStateChange(CaptureState state, Photo capturePreview);

    protected abstract void onNoCameraPermission();

    /**
     * Called when computing the orientation or building the preview layout throws
     * WrappedRuntimeException.
     */
    protected abstract void onCameraAccessFailed();

    protected abstract void onCameraInitFail();

    protected abstract void onCaptureSuccess(DetectedFace detectedFace);

    protected abstract void onFaceCaptureFail();

    /**
     * Called only for a DONE result, with its score and segment photos.
     */
    protected abstract void onLivenessCheckDone(float score, List<SegmentPhoto> photos);

    protected abstract void onLivenessCheckFailNoMoreSegments();

    protected abstract void onLivenessCheckFailEyesNotDetected();

    /**
     * Called for every state change before the instruction text is updated, including states that
     * leave the text untouched.
     */
    protected abstract void onLivenessStateChange(FaceLivenessState livenessState);

    @Override
    public void onResume() {
        super.onResume();

        // No view model when the camera could not be queried in onActivityCreated.
        if (livenessCheck2Model == null) {
            return;
        }

        // Without permission, the request is made and the camera is not opened in this call.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);

            return;
        }

        // The outcome comes back through the results observer as CAMERA_OPEN_SUCCESS or
        // CAMERA_OPEN_FAIL.
        livenessCheck2Model.openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array, as with an interrupted request, is ignored.
        if (permissions.length == 0) {
            return;
        }

        //noinspection SwitchIntDef
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // The current permission is checked directly instead of reading grantResults; on
                // denial the subclass is told.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    onNoCameraPermission();
                    return;
                }

                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preview is detached and dropped on every pause and rebuilt on the next successful
        // camera open.
        cameraFrameLayout.removeView(cameraLayout);
        cameraLayout = null;

        if (livenessCheck2Model != null) {
            // Guarded because the model is absent when the orientation could not be computed.
            livenessCheck2Model.stopCapture();
        }
    }

    private void onCameraInitSuccess() {

        try {
            // The preview layout is created for the front camera.
            cameraLayout = new CameraPreviewLayout(getContext(), R.id.camera_layout, Camera.CameraInfo.CAMERA_FACING_FRONT);

        } catch (WrappedRuntimeException e) {

            Log.e(TAG, "Unable to access camera.", e);

            onCameraAccessFailed();

            return;
        }

        cameraFrameLayout.addView(this.cameraLayout);

        float alpha;

        // phase 0: face capture, phase 1: face already captured
        switch (livenessCheck2Model.getFaceCaptureState()) {
            case 0: {
                circleOverlayView.setVisibility(View.VISIBLE);
                alpha = 0;
                break;
            }
            case 1: {
                ViewGroup.LayoutParams layoutParams = dotView.getLayoutParams();
                layoutParams.width = (int) dotSizePixels;
                dotView.setLayoutParams(layoutParams);
                alpha = arguments.getCameraPreviewOverlayAlpha();
                startLivenessCheck();
                break;
            }
            default:
                throw new RuntimeException("Unsupported phase.");
        }

        // Fades the full-frame overlay from opaque to the chosen alpha over one second, for
        // example from 1 to 0 in state 0.
        ObjectAnimator fadeFullFrameAnimator = ObjectAnimator.ofFloat(fullFrameOverlayView, "alpha", 1f, alpha);

        fadeFullFrameAnimator.setDuration(1000);
        fadeFullFrameAnimator.start();
    }

    /**
     * Shows the watch instruction, centers the transitional dot, then after a one-second delay
     * fades the text out and starts liveness when the fade ends.
     */
    protected void startLivenessCheck() {
        instructionTextView.setText(R.string.dot_liveness_check_instruction_watch_object);
        instructionTextView.setVisibility(View.VISIBLE);

        ((DotAnimation) transitionalView).showCenter();

        ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(instructionTextView, "alpha", 1f, 0f);

        textAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                instructionTextView.setVisibility(View.GONE);
                // Alpha is restored so that later instructions, which only change visibility, are
                // not shown fully transparent.
                instructionTextView.setAlpha(1f);
                livenessCheck2Model.startLiveness();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        textAlphaAnimator.setStartDelay(1000);

        textAlphaAnimator.start();
    }

    private void livenessCheckStateChanged(FaceLivenessState livenessState) {

        // Visibility defaults to visible and only OK hides the text; states not listed return
        // without touching it.
        int visibility = View.VISIBLE;
        int resource = 0;

        onLivenessStateChange(livenessState);

        switch (livenessState) {
            case NO_FACE:
            case LOST:
                resource = R.string.dot_liveness_check_instruction_look_straight;
                break;

            case LOW_QUALITY_FACE:
                resource = R.string.dot_liveness_check_instruction_low_quality_face;
                break;

            case TOO_CLOSE:
                resource = R.string.dot_face_capture_instruction_step_position_too_close;
                break;

            case TOO_FAR:
                resource = R.string.dot_face_capture_instruction_step_position_too_far;
                break;

            case OK:
                visibility = View.GONE;
                break;

            default:
                return;
        }

        // The resource stays 0 only for OK, so the old text is kept while it is hidden.
        if (resource != 0) {
            instructionTextView.setText(resource);
        }

        instructionTextView.setVisibility(visibility);
    }

    /**
     * State values other than DONE, FAILED_NO_MORE_SEGMENTS or FAILED_EYES_NOT_DETECTED are ignored
     * and no callback fires.
     */
    private void livenessCheckDone(LivenessCheckResult livenessCheckResult) {
        switch (livenessCheckResult.getState()) {
            case LivenessCheckResult.State.DONE:
                onLivenessCheckDone(livenessCheckResult.getScore(), livenessCheckResult.getSegmentPhotoList());
                break;
            case LivenessCheckResult.State.FAILED_NO_MORE_SEGMENTS:
                onLivenessCheckFailNoMoreSegments();
                break;
            case LivenessCheckResult.State.FAILED_EYES_NOT_DETECTED:
                onLivenessCheckFailEyesNotDetected();
                break;
        }
    }

    /**
     * Plays four animations together for one second: the circle overlay fades out, the full-frame
     * overlay fades in to the configured alpha, and the dot fades in while growing to its size. At
     * the end the dot is hidden and the liveness check starts.
     */
    private void faceCaptureDone() {
        ObjectAnimator fadeCircleOverlayAnimator = ObjectAnimator.ofFloat(circleOverlayView, "alpha", 1f, 0f);
        ObjectAnimator fadeFullFrameOverlayAnimator = ObjectAnimator.ofFloat(fullFrameOverlayView, "alpha", 0f, arguments.getCameraPreviewOverlayAlpha());
        ObjectAnimator fadeDotAnimator = ObjectAnimator.ofFloat(dotView, "alpha", 0f, 1f);

        // Width changes go through layout params on each frame; with a measured width of 40 px and
        // a dot size of 60 px, the dot widens from 40 to 60.
        ValueAnimator growDotAnimator = ValueAnimator.ofInt(dotView.getMeasuredWidth(), (int) dotSizePixels);
        growDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = dotView.getLayoutParams();
                layoutParams.width = width;
                dotView.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeCircleOverlayAnimator, fadeFullFrameOverlayAnimator, fadeDotAnimator, growDotAnimator);
        animatorSet.setDuration(1000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout dot is hidden because startLivenessCheck centers the transitional
                // dot, which takes over from it.
                dotView.setVisibility(View.GONE);

                startLivenessCheck();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();

    }
}
