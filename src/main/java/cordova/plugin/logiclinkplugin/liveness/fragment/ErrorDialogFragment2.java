package cordova.plugin.logiclinkplugin.liveness.fragment;

import androidx.lifecycle.ViewModelProviders;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

/**
 * An onboarding error outside the document step; its button ends the onboarding.
 */
public class ErrorDialogFragment2 extends ErrorDialogFragment {

    public static final String TAG = "ErrorDialogFragment2";

    @Override
    protected void onConfirmed() {
        ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class).finish();
    }
}
