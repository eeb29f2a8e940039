/*
 * An ErrorDialogFragment whose confirmation calls finish on the host activity's SignInViewModel.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import androidx.lifecycle.ViewModelProviders;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.SignInViewModel;

/**
 * A sign-in error; its button ends the sign-in screen.
 */
public class SignInErrorDialogFragment extends ErrorDialogFragment {

    /**
     * Fragment-manager tag for showing or finding this dialog.
     */
    public static final String TAG = "SignInErrorDialogFragment";

    @Override
    protected void onConfirmed() {
        ViewModelProviders.of(requireActivity()).get(SignInViewModel.class).finish();
    }
}
