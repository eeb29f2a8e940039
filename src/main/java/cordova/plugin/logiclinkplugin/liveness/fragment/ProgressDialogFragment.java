/*
 * A modal dialog whose only content is a ProgressBar, shown under TAG while a server call runs.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Shown while a server call runs; the user cannot close it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, so neither back presses nor touches outside the dialog dismiss it.
        setCancelable(false);
        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(new ProgressBar(requireContext()));
        return dialog;
    }
}
