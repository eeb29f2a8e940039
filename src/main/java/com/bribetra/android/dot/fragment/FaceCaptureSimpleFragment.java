/*
 * Base fragment for a simpler capture screen: it shows the camera preview with an overlay of all
 * tracked faces, and captures a face only when a subclass calls requestPhoto. Views are bound in
 * onViewCreated, then onActivityCreated reads FaceCaptureSimpleArguments, computes the preview
 * rotation, builds the FaceCaptureSimpleViewModel and observes its camera state, tracked faces and
 * captured face. onResume starts the camera when the CAMERA permission is held, and onPause stops
 * it and drops the preview layout. A failed camera query leaves the view model null, and both of
 * those methods check for that.
 */
package com.bribetra.android.dot.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.R;
import com.bribetra.android.dot.dto.FaceCaptureSimpleArguments;
import com.bribetra.android.dot.exception.WrappedRuntimeException;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.tracking.DetectedFace2;
import com.bribetra.android.dot.utils.CameraUtils;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.android.dot.view.CameraPreviewLayout;
import com.bribetra.android.dot.view.FacesOverlayView;
import com.bribetra.android.dot.viewmodel.FaceCaptureSimpleViewModel;
import com.bribetra.android.dot.viewmodel.FaceCaptureSimpleViewModelFactory;

import java.util.List;

public abstract class FaceCaptureSimpleFragment extends Fragment {

    /**
     * Bundle key for a Serializable FaceCaptureSimpleArguments; onActivityCreated throws
     * IllegalArgumentException when it is missing.
     */
    public static final String ARGUMENTS = "arguments";

    private static final String TAG = Utils.dotTag(FaceCaptureSimpleFragment.class);

    private static final int PERMISSION_REQUEST_CAMERA = 0;

    private FaceCaptureSimpleArguments arguments;

    private CameraPreviewLayout cameraLayout;
    private FacesOverlayView previewOverlayView;
    private FrameLayout cameraFrameLayout;

    /**
     * Null until onActivityCreated has computed the camera rotation, and stays null if that fails.
     */
    private FaceCaptureSimpleViewModel faceCaptureSimpleModel;

    /**
     * Asks the view model for a capture; the result arrives through the getFace observer as
     * onCapture. Only usable after onActivityCreated has created the view model, since the field
     * is dereferenced directly.
     */
    protected void requestPhoto() {
        faceCaptureSimpleModel.capture();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_capture_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cameraFrameLayout = view.findViewById(R.id.camera_frame);
        previewOverlayView = view.findViewById(R.id.preview_overlay);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing Bundle and a Bundle without the key both leave arguments null and end in the
        // exception below.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARGUMENTS)) {
                this.arguments = (FaceCaptureSimpleArguments) getArguments().getSerializable(ARGUMENTS);
            }
        }

        if (arguments == null) {
            throw new IllegalArgumentException("'arguments' cannot be null. You need set fragment arguments with FaceCaptureSimpleArguments instance under FaceCaptureSimpleFragment.ARGUMENTS key.");
        }

        FaceCaptureSimpleViewModelFactory faceCaptureViewModelFactory = new FaceCaptureSimpleViewModelFactory(getActivity().getApplication(), arguments);

        final int rotation;
        // Computed first, so a camera access failure returns before the view model and observers
        // exist.
        try {
            rotation = CameraUtils.calculatePreviewFrameRotationCompensation(getContext(), arguments.getCameraFacing());
        } catch (WrappedRuntimeException exception) {
            Log.e(TAG, "Unable to access camera.", exception);
            onCameraAccessFailed();
            return;
        }

        faceCaptureSimpleModel = ViewModelProviders.of(this, faceCaptureViewModelFactory)
                .get(FaceCaptureSimpleViewModel.class);

        faceCaptureSimpleModel.setRotation(rotation);

        faceCaptureSimpleModel.getCameraState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer cameraState) {
                // 0 adds a new preview layout to the frame, 1 reports an init failure, and other
                // values are ignored.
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

        faceCaptureSimpleModel.getFaces().observe(getViewLifecycleOwner(), new Observer<List<DetectedFace2>>() {
            @Override
            public void onChanged(List<DetectedFace2> detectedFaces) {

                // A non-null list is expected to hold at least one face, since the overlay
                // resolution comes from the first face's photo and is applied to all faces. Null
                // hides the drawn features.
                if(detectedFaces != null) {
                    // Front-camera previews are mirrored, so the face features are flipped to
                    // match.
                    boolean mirror = arguments.getCameraFacing() == CameraInfo.CAMERA_FACING_FRONT;

                    previewOverlayView.setResolution(detectedFaces.get(0).getPhoto().calculateTransformedResolution());

                    previewOverlayView.updateFaces(detectedFaces, mirror);
                }
                else {
                    previewOverlayView.hideFeatures();
                }
            }
        });

        faceCaptureSimpleModel.getFace().observe(getViewLifecycleOwner(), new Observer<DetectedFace>() {
            @Override
            public void onChanged(DetectedFace detectedFace) {
                // Each face emitted by the view model is handed to the subclass unchanged.
                onCapture(detectedFace);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // No view model when the camera could not be queried in onActivityCreated.
        if (faceCaptureSimpleModel == null) {
            return;
        }

        // Without the permission only a request is made; the reply handler reports denial, and the
        // camera starts on a later onResume that finds the permission granted.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);

        } else {
            faceCaptureSimpleModel.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (faceCaptureSimpleModel != null) {
            faceCaptureSimpleModel.stopCamera();
        }

        // The next camera state 0 builds a fresh preview layout, so the old one is discarded here.
        cameraFrameLayout.removeView(cameraLayout);
        cameraLayout = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Empty arrays mean the request was interrupted, and nothing is reported then.
        if (permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                // Checks the current permission state instead of grantResults and reports only a
                // denial.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    onNoCameraPermission();
                }
                break;
        }
    }

    protected abstract void onCapture(DetectedFace image);

    protected abstract void onCameraAccessFailed();

    protected abstract void onCameraInitFailed();

    protected abstract void onNoCameraPermission();


}
