/*
 * Runs a face liveness check in a fragment. It reads LivenessCheckArguments from the fragment
 * arguments, builds a view model, and relays the view model's LiveData to four places: the camera
 * preview, an animated dot view, an instruction text, and abstract callbacks that a subclass
 * implements. Setup happens in two steps: onViewCreated looks up the views, then onActivityCreated
 * resolves the arguments, creates the view model and its observers, and builds the dot view.
 * onResume opens the camera or asks for permission, and onPause removes the preview and stops
 * liveness. Each run shows the dot at its center with an instruction that fades out before
 * liveness starts, and the dot's onDone pauses liveness shortly after.
 */
package com.bribetra.android.dot.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.dto.LivenessCheckArguments;
import com.bribetra.android.dot.exception.WrappedRuntimeException;
import com.bribetra.android.dot.livenesscheck.LivenessCheckResult;
import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;
import com.bribetra.android.dot.livenesscheck.view.BaseDotView;
import com.bribetra.android.dot.livenesscheck.view.CrossfadeDotView;
import com.bribetra.android.dot.livenesscheck.view.DotAnimation;
import com.bribetra.android.dot.livenesscheck.view.MovingDotView;
import com.bribetra.android.dot.livenesscheck.view.StaticDotView;
import com.bribetra.android.dot.utils.CameraUtils;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.dot.view.FrontCameraTransparentSurfaceView;
import com.bribetra.android.dot.viewmodel.LivenessCheckViewModel;
import com.bribetra.android.dot.viewmodel.LivenessCheckViewModelFactory;

import java.util.List;

/**
 * Abstract fragment that runs a liveness check with a transition dot view over the front camera.
 */
public abstract class LivenessCheckFragment extends Fragment {

    private static final String TAG = Utils.dotTag(LivenessCheckFragment.class);

    /**
     * Request code sent by onResume and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    /**
     * Key of the fragment argument that holds the {@link LivenessCheckArguments} instance.
     */
    public static final String ARGUMENTS = "arguments";

    /**
     * Holds the camera preview, which is added when the camera state becomes 0 and removed in
     * onPause.
     */
    private FrameLayout cameraFrame;
    private FrontCameraTransparentSurfaceView frontCameraTransparentSurfaceView;
    private TextView instructionTextView;
    private ViewGroup livenessCheckFragmentContainer;

    /**
     * Resolved once in onActivityCreated from the arguments or a default, then applied by
     * setupLivenessCheckFragmentContainer.
     */
    private int backgroundColorResId;
    private LivenessCheckArguments arguments;
    /**
     * Dot size from the arguments, converted from dip units to pixels; only used when no drawable
     * resource is given.
     */
    private float dotSizePixels;
    private int dotColorResId;

    /**
     * Dot view built by setupTransitionView and driven by the showCenter and showStep calls; it
     * stays null if onActivityCreated returns early.
     */
    private View transitionalView;

    /**
     * Stays null when the preview rotation cannot be computed, so onResume and onPause check it
     * before use.
     */
    private LivenessCheckViewModel livenessCheckModel;

    private void hideInstructionText() {
        // The view stays in the layout with its text; only its opacity changes, so
        // showInstructionText can bring it back by setting alpha to 1.
        instructionTextView.setAlpha(0);
    }

    private void setupLivenessCheckFragmentContainer() {
        livenessCheckFragmentContainer.setBackgroundResource(backgroundColorResId);
    }

    /**
     * Must run after the container lookup in onViewCreated and after arguments, dotSizePixels and
     * dotColorResId are set in onActivityCreated, because it reads all of them.
     */
    private void setupTransitionView() {
        // Each new view of this fragment gets its own dot view; the previous one stays with the
        // previous view.
        transitionalView = null;
        // isPowerSaveMode needs API 21. On older devices, and when power saving is off, the
        // configured transition type decides the view; in power save mode a static dot wins over
        // that choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) {
                transitionalView = new StaticDotView(getContext());
            }
        }

        if (transitionalView == null) {
            // Only FADING and MOVING are accepted here; any other transition type fails fast with
            // IllegalArgumentException instead of leaving the view null.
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

        // Only BaseDotView instances are configured. A drawable resource from the arguments takes
        // precedence over drawing a dot from the computed size and color.
        if (transitionalView instanceof BaseDotView) {
            BaseDotView dotView = (BaseDotView) transitionalView;
            if (arguments.getDrawableResId() != null) {
                dotView.setup(arguments.getDrawableResId());
            } else {
                dotView.createDot(dotSizePixels, dotColorResId);
            }
        }

        ((DotAnimation) transitionalView).setListener(transitionViewListener);

        // Inserted at child index 1, so it draws above the container's first child and below any
        // children after it.
        livenessCheckFragmentContainer.addView(transitionalView, 1);
    }


    /**
     * Sets the text and makes it fully opaque at once, without animating, which also undoes a
     * finished fade from start.
     */
    private void showInstructionText(int instructionRes) {
        instructionTextView.setText(instructionRes);
        instructionTextView.setAlpha(1);
    }

    /**
     * A null result, or any state other than FAILED_EYES_NOT_DETECTED, gets the plain
     * watch-the-object instruction.
     */
    private void start(LivenessCheckResult livenessCheckResult) {
        // state 3: eyes were not detected in the previous attempt
        if (livenessCheckResult != null && livenessCheckResult.getState() == LivenessCheckResult.State.FAILED_EYES_NOT_DETECTED) {
            showInstructionText(R.string.dot_liveness_check_instruction_watch_object_no_eyes);
        } else {
            showInstructionText(R.string.dot_liveness_check_instruction_watch_object);
        }

        ((DotAnimation) transitionalView).showCenter();

        // Fades the instruction from fully visible to transparent, using the animator's default
        // duration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(instructionTextView, "alpha", 1.0f, 0.0f);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The view model's liveness only begins after the instruction has faded;
            // onAnimationEnd also fires when an Android animator is cancelled.
            @Override
            public void onAnimationEnd(Animator animation) {
                livenessCheckModel.startLiveness();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Leaves the instruction fully readable for 2000 ms before the fade begins.
        objectAnimator.setStartDelay(2000L);
        objectAnimator.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments object is required. A missing key leaves the field null, which is rejected
        // right below.
        if (getArguments() != null && getArguments().containsKey(ARGUMENTS)) {
            arguments = (LivenessCheckArguments) getArguments().getSerializable(ARGUMENTS);
        }

        if (arguments == null) {
            throw new IllegalArgumentException("'arguments' cannot be null. You need set fragment arguments with LivenessCheckArguments instance under LivenessCheckFragment.ARGUMENTS key.");
        }

        dotSizePixels = Utils.toPixels(getActivity(), arguments.getDotSize(), TypedValue.COMPLEX_UNIT_DIP);

        if (arguments.getDotColorResId() != null) {
            dotColorResId = arguments.getDotColorResId();
        } else {
            // Without an explicit color, the dot uses the resolved colorAccent attribute of the
            // current theme.
            dotColorResId = Utils.resolveColorAttrResourceId(getContext(), R.attr.colorAccent);
        }

        if (arguments.getBackgroundColorResId() != null) {
            backgroundColorResId = arguments.getBackgroundColorResId();
        } else {
            // Default background when the arguments give none.
            backgroundColorResId = android.R.color.white;
        }

        LivenessCheckViewModelFactory factory = new LivenessCheckViewModelFactory(getActivity().getApplication(), arguments);

        // The rotation compensation is computed before the view model exists. On failure the
        // subclass is told and the method returns, so no view model, observers or dot view are
        // created.
        int orientation;
        try {
            orientation = CameraUtils.calculatePreviewFrameRotationCompensation(getContext(), arguments.getCameraFacing());
        } catch (WrappedRuntimeException e) {
            Log.e(TAG, "Unable to access camera.", e);
            onCameraAccessFailed();
            return;
        }

        // Scoped to this fragment, so the same instance is returned across configuration changes;
        // the factory is only used when no instance exists yet.
        livenessCheckModel = ViewModelProviders.of(this, factory).get(LivenessCheckViewModel.class);
        livenessCheckModel.setPreviewOrientation(orientation);

        // All observers use the view lifecycle owner, so they are removed when the fragment's view
        // is destroyed and only receive values while that view is active.
        livenessCheckModel.getOpenCameraState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer cameraState) {
                // State 0 builds a new preview surface and reports readiness; state 1 reports an
                // init failure; any other value is ignored.
                switch (cameraState) {
                    case 0:
                        try {
                            frontCameraTransparentSurfaceView = new FrontCameraTransparentSurfaceView(getActivity());
                        } catch (WrappedRuntimeException e) {
                            Log.e(TAG, "Unable to access camera.", e);
                            onCameraAccessFailed();
                            break;
                        }

                        cameraFrame.addView(frontCameraTransparentSurfaceView);
                        onCameraReady();
                        break;
                    case 1:
                        onCameraInitFailed();
                        break;
                }
            }
        });

        livenessCheckModel.getLivenessResult().observe(getViewLifecycleOwner(), new Observer<LivenessCheckResult>() {
            @Override
            public void onChanged(LivenessCheckResult livenessCheckResult) {
                // Each emitted result restarts the run: instruction, dot at center, delayed fade,
                // then startLiveness.
                start(livenessCheckResult);
            }
        });

        // Each position segment from the view model moves the dot one step.
        livenessCheckModel.getLivenessTransition().observe(getViewLifecycleOwner(), new Observer<PositionSegment>() {
            @Override
            public void onChanged(PositionSegment positionSegment) {
                ((DotAnimation) transitionalView).showStep(positionSegment);
            }
        });

        livenessCheckModel.getLivenessState().observe(getViewLifecycleOwner(), new Observer<FaceLivenessState>() {
            @Override
            public void onChanged(FaceLivenessState faceLivenessState) {
                if (faceLivenessState == null) {
                    return;
                }

                // The subclass is told before the instruction text is updated. Null states are
                // dropped above, so the subclass never receives null from here.
                onLivenessStateChange(faceLivenessState);

                // OK hides the instruction. NO_FACE and LOST share the look-straight text. Any
                // state not listed leaves the current text as it is.
                switch (faceLivenessState) {
                    case OK:
                        hideInstructionText();
                        break;
                    case NO_FACE:
                    case LOST:
                        showInstructionText(R.string.dot_liveness_check_instruction_look_straight);
                        break;
                    case LOW_QUALITY_FACE:
                        showInstructionText(R.string.dot_liveness_check_instruction_low_quality_face);
                        break;
                    case TOO_FAR:
                        showInstructionText(R.string.dot_face_capture_instruction_step_position_too_far);
                        break;
                    case TOO_CLOSE:
                        showInstructionText(R.string.dot_face_capture_instruction_step_position_too_close);
                        break;
                }
            }
        });

        livenessCheckModel.getLivenessFinished().observe(getViewLifecycleOwner(), new Observer<LivenessCheckResult>() {
            @Override
            public void onChanged(LivenessCheckResult livenessCheckResult) {
                // The result states are used as case labels, so they are compile-time constants.
                // Each listed state maps to exactly one subclass callback, and unlisted states are
                // ignored.
                switch (livenessCheckResult.getState()) {
                    case LivenessCheckResult.State.DONE:
                        onLivenessCheckDone(livenessCheckResult.getScore(), livenessCheckResult.getSegmentPhotoList());
                        break;
                    case LivenessCheckResult.State.FAILED_NO_MORE_SEGMENTS:
                        onLivenessCheckFailedNoMoreSegments();
                        break;
                    case LivenessCheckResult.State.FAILED_EYES_NOT_DETECTED:
                        onLivenessCheckFailedEyesNotDetected();
                        break;
                    case LivenessCheckResult.State.NO_FRONT_CAMERA:
                        onNoFrontCamera();
                        break;
                    case LivenessCheckResult.State.NO_CAMERA_PERMISSION:
                        onNoCameraPermission();
                        break;
                }
            }
        });

        // These run last because they need the arguments and resolved resources above. The early
        // return on camera failure skips them too.
        setupLivenessCheckFragmentContainer();
        setupTransitionView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; view lookups happen in onViewCreated, which runs after this
        // returns.
        return inflater.inflate(R.layout.fragment_liveness_check, container, false);
    }

    /**
     * Called by the dot view when its animation finishes. Liveness is paused 150 ms later on the
     * dot view's message queue rather than right away.
     */
    private DotAnimation.Listener transitionViewListener = new DotAnimation.Listener() {
        @Override
        public void onDone() {
            transitionalView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    livenessCheckModel.pauseLiveness();
                }
            }, 150);
        }
    };

    /**
     * Invoked when the camera cannot be accessed.
     */
    protected abstract void onCameraAccessFailed();

    /**
     * Invoked when the camera preview has been added and is ready.
     */
    protected abstract void onCameraReady();

    /**
     * Invoked when the face liveness state changes.
     */
    protected abstract void onLivenessStateChange(@Nullable FaceLivenessState state);

    /**
     * Invoked when the camera initialization fails.
     */
    protected abstract void onCameraInitFailed();

    /**
     * Invoked when the liveness check fails because there are no more segments.
     */
    protected abstract void onLivenessCheckFailedNoMoreSegments();

    /**
     * Invoked when the liveness check fails because the eyes were not detected.
     */
    protected abstract void onLivenessCheckFailedEyesNotDetected();

    /**
     * Invoked when there is no front camera.
     */
    protected abstract void onNoFrontCamera();

    /**
     * Invoked when the camera permission is not granted.
     */
    protected abstract void onNoCameraPermission();

    /**
     * Invoked when the liveness check is done, with its score and segment photos.
     */
    protected abstract void onLivenessCheckDone(float score, @NonNull List<SegmentPhoto> segmentPhotoList);

    @Override
    public void onPause() {
        super.onPause();

        // The preview is dropped on every pause. A later camera state of 0 builds a fresh surface
        // view.
        cameraFrame.removeView(frontCameraTransparentSurfaceView);
        frontCameraTransparentSurfaceView = null;

        // The view model may be missing if onActivityCreated returned early after a camera
        // failure.
        if (livenessCheckModel != null) {
            livenessCheckModel.stopLiveness();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array means the request was interrupted, so no result is reported.
        if (permissions.length == 0) {
            return;
        }

        // Checks the current permission directly instead of reading grantResults. Only the denied
        // case is handled here; when the permission is granted, onResume opens the camera on a
        // later resume.
        if (requestCode == PERMISSION_REQUEST_CAMERA && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            onNoCameraPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // No view model when the camera could not be queried in onActivityCreated.
        if (livenessCheckModel == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        } else {
            livenessCheckModel.openCamera();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must happen before onActivityCreated, whose setup and observers use these
        // views.
        livenessCheckFragmentContainer = view.findViewById(R.id.liveness_check_fragment_container);
        cameraFrame = view.findViewById(R.id.camera_frame);
        instructionTextView = view.findViewById(R.id.instruction);
    }

    /**
     * Shows the transition view at its center position again.
     */
    protected void restartTransitionView() {
        ((DotAnimation) transitionalView).showCenter();
    }

    /**
     * Posts a null result to the view model. start treats a null result like a plain first attempt
     * and shows the standard instruction.
     */
    protected void startLivenessCheck() {
        livenessCheckModel.postResult(null);
    }
}
