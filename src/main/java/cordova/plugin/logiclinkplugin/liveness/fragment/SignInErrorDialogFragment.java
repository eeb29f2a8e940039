package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.SignInViewModel;

/**
 * A sign-in error (int arguments icon_resource_id, title_resource_id, message_resource_id); its
 * button ends the sign-in screen.
 */
public class SignInErrorDialogFragment extends DialogFragment {

    public static final String TAG = "SignInErrorDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireContext())
                .setIcon(requireArguments().getInt("icon_resource_id"))
                .setTitle(requireArguments().getInt("title_resource_id"))
                .setMessage(requireArguments().getInt("message_resource_id"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewModelProviders.of(requireActivity()).get(SignInViewModel.class).finish();
                    }
                })
                .create();
    }
}
