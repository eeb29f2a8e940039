package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An error (int arguments icon_resource_id, title_resource_id, message_resource_id). Its button
 * closes it and the user stays on the step to try again; subclasses may do more.
 */
public class ErrorDialogFragment extends DialogFragment {

    public static final String TAG = "ErrorDialogFragment";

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
                        onConfirmed();
                    }
                })
                .create();
    }

    protected void onConfirmed() {
    }
}
