/*
 * Runs a single-screen sign-in flow: it reads the server URL and user id extras, builds the
 * sign-in view model through its factory, and reacts to the view model's events. Step 0 attaches
 * the sign-in fragment and error events open a dialog. A username event returns result code 4 with
 * the username, and a cancel event returns 5 with no data. A bare finish event closes with the
 * default canceled result.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.fragment.SignInErrorDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.SignInFragment;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.SignInViewModel;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.SignInViewModelFactory;
import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;

public class SignInActivity extends AppCompatActivity {

    private SignInViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Canceled stays the result unless the username or cancel event replaces it before
        // finishing.
        setResult(RESULT_CANCELED);

        String appServerUrl = null;
        if (getIntent().getExtras() != null && getIntent().hasExtra("app_server_url")) {
            appServerUrl = getIntent().getExtras().getString("app_server_url");
        }

        String userId = null;
        if (getIntent().getExtras() != null && getIntent().hasExtra("user_id")) {
            userId = getIntent().getExtras().getString("user_id");
        }

        // An existing view model instance is reused when there is one, so the extras only reach
        // the factory on first creation.
        viewModel = ViewModelProviders.of(this,
                new SignInViewModelFactory(getApplication(), appServerUrl, userId))
                .get(SignInViewModel.class);

        viewModel.currentStep().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer step) {
                // Only step 0 has a screen; any other step value is ignored.
                switch (step) {
                    case 0:
                        showSignIn();
                        break;
                }
            }
        });

        viewModel.errorEvent().observe(this, new Observer<ErrorCode>() {
            @Override
            public void onChanged(ErrorCode errorCode) {
                // A null error is shown as SERVER_ERROR so the dialog always has icon and message
                // resources.
                if(errorCode == null) {
                    errorCode = ErrorCode.SERVER_ERROR;
                }

                showErrorDialog(errorCode);
            }
        });
        viewModel.finishEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                finish();
            }
        });
        viewModel.usernameEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String username) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("username", username);

                // Result code 4 carries the username under the "username" extra.
                setResult(4, resultIntent);
                finish();
            }
        });
        viewModel.cancelEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Result code 5 is set without an intent, so the caller gets no extras.
                setResult(5);
                finish();
            }
        });
    }

    private void showSignIn() {
        // After recreation the fragment manager restores the existing fragment, so this check
        // stops step 0 from adding a second sign-in fragment.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, new SignInFragment())
                .commit();
    }

    private void showErrorDialog(ErrorCode errorCode) {
        Bundle arguments = new Bundle();
        arguments.putInt("icon_resource_id", errorCode.getIconResourceId());
        arguments.putInt("title_resource_id", R.string.error_title);
        arguments.putInt("message_resource_id", errorCode.getMessageResourceId());

        // Unlike onboarding, every error uses the same dialog type whatever the step.
        DialogFragment dialogFragment = new SignInErrorDialogFragment();
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getSupportFragmentManager(), SignInErrorDialogFragment.TAG);
    }

}
