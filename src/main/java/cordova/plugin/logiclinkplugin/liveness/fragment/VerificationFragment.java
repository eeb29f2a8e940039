/*
 * Runs the library's guided face capture with default arguments and passes a captured face to
 * verify on the activity-scoped VerificationViewModel. A failed capture or any camera problem
 * reports nothing to a view model; it simply finishes the host activity. Capture state changes are
 * ignored.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.dto.FaceCaptureArguments;
import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureState;
import com.bribetra.android.dot.fragment.FaceCaptureFragment;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.VerificationViewModel;

/**
 * Guided face capture whose face goes to the activity's VerificationViewModel. Without a camera
 * the screen closes.
 */
public class VerificationFragment extends FaceCaptureFragment {

    /**
     * Stores default FaceCaptureArguments under the inherited ARGUMENTS key. Because this is the
     * no-argument constructor, a recreated fragment gets them as well.
     */
    public VerificationFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS, new FaceCaptureArguments.Builder().build());
        setArguments(arguments);
    }

    @Override
    protected void onCaptureStateChange(CaptureState captureState, Photo photo) {
    }

    @Override
    protected void onCaptureSuccess(DetectedFace image) {
        ViewModelProviders.of(requireActivity()).get(VerificationViewModel.class).verify(image);
    }

    @Override
    protected void onCaptureFail() {
        requireActivity().finish();
    }

    @Override
    protected void onCameraAccessFailed() {
        requireActivity().finish();
    }

    @Override
    protected void onCameraInitFailed() {
        requireActivity().finish();
    }

    @Override
    protected void onNoCameraPermission() {
        requireActivity().finish();
    }
}
