/*
 * Passes the outcomes of the library's liveness check to the OnboardingViewModel shared with the
 * host activity. The check starts as soon as the camera reports ready. The finished photos go to
 * uploadLivenessImages, and either kind of failed check reruns the current step through retryStep.
 * Any camera problem ends the onboarding with finish, and state changes during the check are
 * ignored.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.livenesscheck.controller.FaceLivenessState;
import com.bribetra.android.dot.livenesscheck.liveness.SegmentPhoto;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

import java.util.List;

/**
 * The onboarding's liveness check, started as soon as the camera is ready: its photos go to the
 * server; a failed check starts the step again; without a camera the onboarding ends.
 */
public class LivenessCheckFragment extends com.bribetra.android.dot.fragment.LivenessCheckFragment {

    /**
     * Looked up again on each call, so every handler reaches the same activity-scoped instance the
     * other onboarding screens use; requireActivity throws if the fragment is not attached.
     */
    private OnboardingViewModel viewModel() {
        return ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class);
    }

    @Override
    protected void onCameraReady() {
        startLivenessCheck();
    }

    @Override
    protected void onLivenessCheckDone(float score, List<SegmentPhoto> segmentPhotoList) {
        viewModel().uploadLivenessImages(segmentPhotoList);
    }

    @Override
    protected void onLivenessCheckFailedNoMoreSegments() {
        viewModel().retryStep();
    }

    @Override
    protected void onLivenessCheckFailedEyesNotDetected() {
        viewModel().retryStep();
    }

    @Override
    protected void onLivenessStateChange(FaceLivenessState state) {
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
    protected void onNoFrontCamera() {
        viewModel().finish();
    }

    @Override
    protected void onNoCameraPermission() {
        viewModel().finish();
    }
}
