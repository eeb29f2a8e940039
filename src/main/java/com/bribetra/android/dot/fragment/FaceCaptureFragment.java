/*
 * Base fragment for guided face capture: it shows the camera preview inside a frame, draws an
 * overlay and instruction text, and forwards the view model's results to subclass callbacks.
 * onViewCreated binds the views, then onActivityCreated reads the FaceCaptureArguments, computes
 * the preview rotation, builds the FaceCaptureViewModel and registers LiveData observers for
 * camera state, photos, capture steps, the captured face and completion. onResume starts the
 * camera once the CAMERA permission is held, and onPause stops it and removes the preview layout.
 * A failed camera query leaves the view model null, and the lifecycle methods check for that.
 */
package com.bribetra.android.dot.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.dto.FaceCaptureArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.exception.WrappedRuntimeException;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureState;
import com.bribetra.android.dot.facecapture.steps.CaptureStep;
import com.bribetra.android.dot.facecapture.steps.DoneStep;
import com.bribetra.android.dot.utils.CameraUtils;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.dot.view.CameraPreviewLayout;
import com.bribetra.android.dot.view.OverlayView;
import com.bribetra.android.dot.viewmodel.FaceCaptureViewModel;
import com.bribetra.android.dot.viewmodel.FaceCaptureViewModelFactory;

public abstract class FaceCaptureFragment extends Fragment {

    /**
     * Bundle key under which callers must store a Serializable FaceCaptureArguments;
     * onActivityCreated throws IllegalArgumentException if it is absent.
     */
    public static final String ARGUMENTS = "arguments";

    private static final String TAG = Utils.dotTag(FaceCaptureFragment.class);

    /**
     * Passed to the overlay as its scale factor in setupPreviewOverlayView.
     */
    private static final float OPTIMAL_EYE_DIST_RATIO = 0.19f;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera permission reply.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    private FaceCaptureArguments arguments;

    /**
     * Created when the camera state becomes 0 and removed from cameraFrameLayout in onPause; null
     * while no preview is shown.
     */
    private CameraPreviewLayout cameraLayout;
    private OverlayView previewOverlayView;
    private FrameLayout cameraFrameLayout;
    private TextView instructionTextView;
    private ImageView instructionImageView;

    /**
     * Null until onActivityCreated has computed the camera rotation; it stays null when that
     * fails, so onResume and onPause guard against it.
     */
    private FaceCaptureViewModel faceCaptureModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cameraFrameLayout = view.findViewById(R.id.camera_frame);
        previewOverlayView = view.findViewById(R.id.preview_overlay);

        instructionTextView = view.findViewById(R.id.instruction_text);
        instructionImageView = view.findViewById(R.id.instruction_image);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Both checks are needed because the fragment may have no Bundle at all, or one without
        // the key; either case ends in the exception below.
        if(getArguments() != null) {
            if(getArguments().containsKey(ARGUMENTS)) {
                this.arguments = (FaceCaptureArguments) getArguments().getSerializable(ARGUMENTS);
            }
        }

        if (arguments == null) {
            throw new IllegalArgumentException("'arguments' cannot be null. You need set fragment arguments with FaceCaptureArguments instance under FaceCaptureFragment.ARGUMENTS key.");
        }

        // The factory hands the application and arguments to the view model; ViewModelProviders
        // reuses an existing instance for this fragment, so the factory only matters on first
        // creation.
        FaceCaptureViewModelFactory faceCaptureViewModelFactory = new FaceCaptureViewModelFactory(getActivity().getApplication(), arguments);

        final int rotation;
        // Rotation is computed before the view model is obtained, so a camera access failure
        // returns early with no observers registered and faceCaptureModel left null.
        try {
            rotation = CameraUtils.calculatePreviewFrameRotationCompensation(getContext(), arguments.getCameraFacing());
        } catch (WrappedRuntimeException exception) {
            Log.e(TAG, "Unable to access camera.", exception);
            onCameraAccessFailed();
            return;
        }

        faceCaptureModel = ViewModelProviders.of(this, faceCaptureViewModelFactory)
                .get(FaceCaptureViewModel.class);

        faceCaptureModel.setRotation(rotation);

        faceCaptureModel.getCameraState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer cameraState) {
                // Values other than 0 and 1 are ignored. On 0 a new CameraPreviewLayout is built
                // for the configured facing; if building it fails the subclass is told and nothing
                // is added to the frame.
                switch (cameraState) {
                    case 0: // camera initialized
                        try {
                            cameraLayout = new CameraPreviewLayout(getContext(), R.id.camera_layout, arguments.getCameraFacing());
                        } catch (WrappedRuntimeException exception) {
                            Log.e(TAG, "Unable to access camera.", exception);
                            onCameraAccessFailed();
                            return;
                        }
                        cameraFrameLayout.addView(cameraLayout);
                        break;
                    case 1: // camera initialization failed
                        onCameraInitFailed();
                        break;
                }
            }
        });

        // Every new preview photo refreshes the overlay resolution, features and instruction text
        // from the current step.
        faceCaptureModel.getPhoto().observe(getViewLifecycleOwner(), new Observer<Photo>() {
            @Override
            public void onChanged(Photo photo) {
                updatePreviewOverlayView(photo);
            }
        });

        faceCaptureModel.getStep().observe(getViewLifecycleOwner(), new Observer<CaptureStep>() {
            @Override
            public void onChanged(CaptureStep step) {
                // A null step skips the state callback; otherwise the photo of the step's current
                // face frame is passed, or null when there is no current face.
                if (step != null) {
                    onCaptureStateChange(CaptureState.fromCaptureStep(step),
                            step.getCurrentFace() != null ? step.getCurrentFace().getFrame().getPhoto() : null);
                }
                // A done step first reports its state and then plays the completion graphic.
                if (step instanceof DoneStep) {
                    captureDone();
                }
            }
        });

        faceCaptureModel.getFace().observe(getViewLifecycleOwner(), new Observer<DetectedFace>() {
            @Override
            public void onChanged(DetectedFace face) {
                onCaptureSuccess(face);
            }
        });

        // Any emission of the completed LiveData is reported as onCaptureFail; its Void value
        // carries nothing.
        faceCaptureModel.getCompleted().observe(getViewLifecycleOwner(), new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                onCaptureFail();
            }
        });

        // Not reached when camera access failed, because of the early return above.
        setupPreviewOverlayView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // No view model when the camera could not be queried in onActivityCreated.
        if (faceCaptureModel == null) {
            return;
        }

        // Without the permission the camera is not started here; onRequestPermissionsResult only
        // reports denial, and the camera starts on a later onResume that finds the permission
        // granted.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);

        } else {
            faceCaptureModel.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a fragment whose camera query failed in onActivityCreated.
        if (faceCaptureModel != null) {
            faceCaptureModel.stopCamera();
        }

        // Dropping the preview layout means a new one is created the next time the camera state
        // reports 0.
        cameraFrameLayout.removeView(cameraLayout);
        cameraLayout = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Empty arrays mean the request was interrupted, so neither grant nor denial is reported.
        if (permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                // The permission is checked again rather than reading grantResults, and only a
                // denial leads to a callback.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    onNoCameraPermission();
                }
                break;
        }
    }

    private void setupPreviewOverlayView() {
        previewOverlayView.setScaleFactor(OPTIMAL_EYE_DIST_RATIO);
    }

    private void updatePreviewOverlayView(Photo photo) {
        CaptureStep currentStep = faceCaptureModel.getCurrentStep();

        // Resolution is set before the step check, so the overlay matches the latest frame even
        // when no step exists yet.
        previewOverlayView.setResolution(photo.calculateTransformedResolution());

        // Without a current step the default centering instruction is shown with the first
        // background and colour, using the alternative text when the arguments request it.
        if(currentStep == null) {
            instructionTextView.setBackgroundResource(R.drawable.face_capture_instruction_background1);
            instructionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dot_face_capture_instruction_text1));
            instructionTextView.setText(arguments.isAlternativeInstructions() ? R.string.dot_face_capture_instruction_step_position_centering2 : R.string.dot_face_capture_instruction_step_position_centering);
            instructionTextView.setVisibility(View.VISIBLE);
            return;
        }

        // Front-camera previews are mirrored, so the overlay features are flipped to match.
        boolean mirror = arguments.getCameraFacing() == CameraInfo.CAMERA_FACING_FRONT;

        previewOverlayView.updateFeatures(currentStep, mirror);

        if(currentStep instanceof DoneStep) {
            instructionTextView.setVisibility(View.GONE);
        }
        else {
            instructionTextView.setBackgroundResource(currentStep.getBackground());
            instructionTextView.setTextColor(ContextCompat.getColor(getContext(), currentStep.getTextColor()));
            // getInstructionResId receives true when alternative instructions are off, the
            // opposite sense of the flag used for the no-step text above.
            instructionTextView.setText(currentStep.getInstructionResId(!arguments.isAlternativeInstructions()));
            instructionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for every non-null step with its derived CaptureState and the current face's photo,
     * which may be null.
     */
    protected abstract void onCaptureStateChange(CaptureState captureState, Photo photo);


    protected abstract void onCaptureSuccess(DetectedFace image);

    protected abstract void onCaptureFail();

    protected abstract void onCameraAccessFailed();

    protected abstract void onCameraInitFailed();

    protected abstract void onNoCameraPermission();

    /**
     * Sets the done image on the instruction image view. Where animation is supported, the
     * animated drawable is started whether it was inflated as the framework type or the compat
     * type; otherwise a static icon is shown.
     */
    private void captureDone() {
        if (Utils.isAnimationSupported()) {
            instructionImageView.setImageResource(R.drawable.avd_done_big);
            if (instructionImageView.getDrawable() instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) instructionImageView.getDrawable()).start();
            } else if (instructionImageView.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) instructionImageView.getDrawable()).start();
            }
        } else {
            instructionImageView.setImageResource(R.drawable.ic_done_big);
        }
    }
}
