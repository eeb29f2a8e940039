/*
 * Runs the library's guided face capture with default arguments and hands a captured face to
 * signIn on the SignInViewModel shared with the host activity. A failed capture and every camera
 * problem call cancel instead, so this screen never retries on its own. Capture state changes are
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

import cordova.plugin.logiclinkplugin.liveness.viewmodel.SignInViewModel;

/**
 * Guided face capture whose face signs the user in through the activity's SignInViewModel.
 * Without a camera the sign-in is cancelled.
 */
public class SignInFragment extends FaceCaptureFragment {

    /**
     * Stores default FaceCaptureArguments under the inherited ARGUMENTS key. Because this is the
     * no-argument constructor, an instance recreated by the system carries them too.
     */
    public SignInFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS, new FaceCaptureArguments.Builder().build());
        setArguments(arguments);
    }

    private SignInViewModel viewModel() {
        return ViewModelProviders.of(requireActivity()).get(SignInViewModel.class);
    }

    @Override
    protected void onCaptureStateChange(CaptureState captureState, Photo photo) {
    }

    @Override
    protected void onCaptureSuccess(DetectedFace image) {
        viewModel().signIn(image);
    }

    @Override
    protected void onCaptureFail() {
        viewModel().cancel();
    }

    @Override
    protected void onCameraAccessFailed() {
        viewModel().cancel();
    }

    @Override
    protected void onCameraInitFailed() {
        viewModel().cancel();
    }

    @Override
    protected void onNoCameraPermission() {
        viewModel().cancel();
    }
}
