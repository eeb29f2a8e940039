package cordova.plugin.logiclinkplugin.liveness.fragment;

import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.facecapture.steps.CaptureState;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

/**
 * The onboarding's guided face capture: the captured face goes to the server; a failed capture
 * starts the step again; without a camera the onboarding ends.
 */
public class FaceCaptureFragment extends com.bribetra.android.dot.fragment.FaceCaptureFragment {

    private OnboardingViewModel viewModel() {
        return ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class);
    }

    @Override
    protected void onCaptureStateChange(CaptureState captureState, Photo photo) {
    }

    @Override
    protected void onCaptureSuccess(DetectedFace image) {
        viewModel().uploadFaceImage(image);
    }

    @Override
    protected void onCaptureFail() {
        viewModel().retryStep();
    }

    @Override
    protected void onCameraAccessFailed() {
        viewModel().finish();
    }

    @Override
    protected void onCameraInitFailed() {
        viewModel().finish();
    }

    @Override
    protected void onNoCameraPermission() {
        viewModel().finish();
    }
}
