/*
 * Matches a face against a reference template passed as a byte array extra: it builds the view
 * model with that template, shows the verification fragment, and turns the view model's result
 * status into an activity result. VERIFIED returns code 4 and NOT_VERIFIED returns 5, both with
 * the score. TEMPLATE_INCOMPATIBLE returns 6 with no extras.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cordova.plugin.logiclinkplugin.liveness.fragment.VerificationFragment;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.VerificationViewModel;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.VerificationViewModelFactory;
import cordova.plugin.logiclinkplugin.liveness.dto.VerificationResult;

public class VerificationActivity extends AppCompatActivity {

    private VerificationViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED);

        // Without the extra the template stays null and is passed to the factory as null.
        byte[] referenceTemplate = null;
        if (getIntent().getExtras() != null && getIntent().hasExtra("reference_template")) {
            referenceTemplate = getIntent().getExtras().getByteArray("reference_template");
        }

        viewModel = ViewModelProviders.of(this,
                new VerificationViewModelFactory(referenceTemplate))
                .get(VerificationViewModel.class);

        viewModel.verificationResult().observe(this, new Observer<VerificationResult>() {
            @Override
            public void onChanged(VerificationResult verificationResult) {
                // A null result or a null status leaves the activity open with its canceled
                // result, waiting for a later value.
                if (verificationResult == null) {
                    return;
                }

                if (verificationResult.status() == null) {
                    return;
                }

                switch (verificationResult.status()) {
                    case VERIFIED:
                        Intent matchResultIntent = new Intent();
                        // The score is sent both when the face matches and when it does not, so
                        // the caller can read it in either case.
                        matchResultIntent.putExtra("score", verificationResult.score());

                        setResult(4, matchResultIntent);
                        finish();
                        break;

                    case NOT_VERIFIED:
                        Intent mismatchResultIntent = new Intent();
                        mismatchResultIntent.putExtra("score", verificationResult.score());

                        setResult(5, mismatchResultIntent);
                        finish();
                        break;

                    case TEMPLATE_INCOMPATIBLE:
                        setResult(6);
                        finish();
                        break;
                }
            }
        });

        // Called after the observer is registered, so any result the fragment causes is delivered
        // to this activity.
        showVerificationFragment();
    }

    private void showVerificationFragment() {
        // The check skips adding when a restored fragment already fills the content view, as after
        // recreation.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, new VerificationFragment())
                .commit();
    }

}
