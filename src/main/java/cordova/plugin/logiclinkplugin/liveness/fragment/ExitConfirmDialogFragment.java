/*
 * Builds an alert dialog with Leave and Stay buttons: Leave calls finish on the
 * OnboardingViewModel scoped to the host activity, and Stay, which has no listener, only dismisses
 * the dialog.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

/**
 * Asks whether to leave the onboarding: leaving ends it, staying closes the question.
 */
public class ExitConfirmDialogFragment extends DialogFragment {

    /**
     * Tag under which the dialog can be added to and found in the fragment manager.
     */
    public static final String TAG = "ExitConfirmDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.exit_confirm_title)
                .setMessage(R.string.exit_confirm_message)
                .setPositiveButton(R.string.exit_confirm_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Scoping to requireActivity returns the same view model instance that
                        // other callers get with this activity, so finish acts on the onboarding
                        // that is running.
                        ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class).finish();
                    }
                })
                .setNegativeButton(R.string.exit_confirm_stay, null)
                .create();
    }
}
