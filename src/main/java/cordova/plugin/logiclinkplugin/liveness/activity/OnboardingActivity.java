/*
 * Drives a multi-step onboarding flow from a view model: it reads the server URL and user id
 * extras, builds the view model through its factory, then observes the view model's LiveData
 * streams. The step stream picks which fragment replaces the content view, for steps 0 to 5.
 * Separate event streams show or hide a progress dialog, ask to confirm exit, show error dialogs,
 * finish, or deliver the result. The activity result stays canceled unless the result event
 * arrives. Review, face capture and liveness fragments get Bundle arguments built from view model
 * state at the moment the step changes.
 */
package cordova.plugin.logiclinkplugin.liveness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bribetra.android.dot.dto.FaceCaptureArguments;
import com.bribetra.android.dot.dto.LivenessCheckArguments;
import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.fragment.CompletionFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.DocumentIntroFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.DocumentReviewFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.ErrorDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.ErrorDialogFragment2;
import cordova.plugin.logiclinkplugin.liveness.fragment.ExitConfirmDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.FaceCaptureFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.LivenessCheckFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.ProgressDialogFragment;
import cordova.plugin.logiclinkplugin.liveness.fragment.WelcomeFragment;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModelFactory;
import cordova.plugin.logiclinkplugin.liveness.documentcapture.DocumentSide;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewFieldItem;
import cordova.plugin.logiclinkplugin.liveness.dto.OnboardingData;
import cordova.plugin.logiclinkplugin.liveness.enums.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnboardingActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any observer is registered, so every show method and observer
     * can read it.
     */
    private OnboardingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that leaving through back or the finish event, without a result event,
        // reports a canceled result.
        setResult(RESULT_CANCELED);

        String appServerUrl = null;
        // A missing extra leaves the value null, and that null is passed to the factory unchanged.
        if (getIntent().getExtras() != null && getIntent().hasExtra("app_server_url")) {
            appServerUrl = getIntent().getExtras().getString("app_server_url");
        }

        String userId = null;
        if (getIntent().getExtras() != null && getIntent().hasExtra("user_id")) {
            userId = getIntent().getExtras().getString("user_id");
        }

        // ViewModelProviders returns the instance it already holds for this activity when one
        // exists, so the factory's URL and user id only matter when the view model is first
        // created.
        viewModel = ViewModelProviders.of(this,
                new OnboardingViewModelFactory(getApplication(), appServerUrl, userId))
                .get(OnboardingViewModel.class);

        viewModel.currentStep().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer step) {
                // Values outside 0 to 5 change no screen, but the progress dialog below is still
                // hidden.
                switch (step) {
                    case 0:
                        showWelcomeScreen();
                        break;

                    case 1:
                        showDocumentIntro();
                        break;

                    case 2:
                        showDocumentReview();
                        break;

                    case 3:
                        showFaceCapture();
                        break;

                    case 4:
                        showLivenessCheck();
                        break;

                    case 5:
                        showCompletion();
                        break;
                }

                // Each step change dismisses any progress dialog opened by the progress event, so
                // a step change ends a pending operation on screen.
                hideProgressDialog();
            }
        });

        viewModel.progressEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Repeated progress events show at most one dialog because of the tag check in
                // showProgressDialog.
                showProgressDialog();
            }
        });

        viewModel.exitConfirmEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                new ExitConfirmDialogFragment().show(getSupportFragmentManager(), ExitConfirmDialogFragment.TAG);
            }
        });

        viewModel.errorEvent().observe(this, new Observer<ErrorCode>() {
            @Override
            public void onChanged(ErrorCode errorCode) {
                // The progress dialog is removed before the error dialog so the two are not
                // stacked.
                hideProgressDialog();

                // A null error is reported as SERVER_ERROR, so showErrorDialog always gets a code
                // to read resources from.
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

        // The result code depends on the error: null gives 5 and UNABLE_TO_EXPORT_TO_ABIS gives 6,
        // both with the onboarding data extra. Any other code throws IllegalStateException, so the
        // view model may emit only these two.
        viewModel.resultEvent().observe(this, new Observer<ErrorCode>() {
            @Override
            public void onChanged(ErrorCode errorCode) {
                OnboardingData onboardingData = viewModel.onboardingData();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("onboarding_data", onboardingData);

                int resultCode;
                if (errorCode == null) {
                    resultCode = 5;
                } else {
                    switch (errorCode) {
                        case UNABLE_TO_EXPORT_TO_ABIS:
                            resultCode = 6;
                            break;

                        default:
                            throw new IllegalStateException();
                    }
                }

                setResult(resultCode, resultIntent);
                finish();
            }
        });
    }

    private void showWelcomeScreen() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new WelcomeFragment())
                .commit();
    }

    private void showDocumentIntro() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new DocumentIntroFragment())
                .commit();
    }

    private void showDocumentReview() {
        // The document result is read three times and must be available by step 2; its image map
        // is keyed by document side.
        Map<DocumentSide, String> imageUris = viewModel.documentResult().imageUris();
        List<DocumentReviewFieldItem> visualInspectionZoneItems = viewModel.documentResult().visualInspectionZoneItems();
        List<DocumentReviewFieldItem> machineReadableZoneItems = viewModel.documentResult().machineReadableZoneItems();

        Bundle arguments = new Bundle();

        // Only sides present in the map get an image URI, so for a one-sided document with just
        // FRONT the bundle has no back_image_uri key.
        if (imageUris.containsKey(DocumentSide.FRONT)) {
            arguments.putParcelable("front_image_uri", Uri.parse(imageUris.get(DocumentSide.FRONT)));
        }
        if (imageUris.containsKey(DocumentSide.BACK)) {
            arguments.putParcelable("back_image_uri", Uri.parse(imageUris.get(DocumentSide.BACK)));
        }
        // Both lists are copied into ArrayList because putSerializable needs a Serializable type,
        // which the List interface is not.
        arguments.putSerializable("visual_inspection_zone_items", new ArrayList<>(visualInspectionZoneItems));
        arguments.putSerializable("machine_readable_zone_items", new ArrayList<>(machineReadableZoneItems));
        // A fixed threshold of 0.9 is handed to the review fragment under this key.
        arguments.putFloat("data_confidence_threshold", .9f);

        Fragment fragment = new DocumentReviewFragment();
        fragment.setArguments(arguments);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    private void showFaceCapture() {
        // Only the light score threshold is set, to 0.4; every other face capture setting keeps
        // the builder's default.
        FaceCaptureArguments faceCaptureArguments = new FaceCaptureArguments.Builder()
                .lightScoreThreshold(.4)
                .build();

        Bundle arguments = new Bundle();
        arguments.putSerializable(FaceCaptureFragment.ARGUMENTS, faceCaptureArguments);

        Fragment fragment = new FaceCaptureFragment();
        fragment.setArguments(arguments);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    private void showLivenessCheck() {
        // Segments come from the view model when this step is reached, with a fading transition
        // and the app launcher icon as the drawable.
        LivenessCheckArguments livenessCheckArguments = new LivenessCheckArguments.Builder()
                .segmentList(viewModel.segments())
                .transitionType(LivenessCheckArguments.TransitionType.FADING)
                .drawableResId(R.mipmap.ic_launcher)
                .build();

        Bundle arguments = new Bundle();
        arguments.putSerializable(LivenessCheckFragment.ARGUMENTS, livenessCheckArguments);

        Fragment fragment = new LivenessCheckFragment();
        fragment.setArguments(arguments);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    private void showCompletion() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new CompletionFragment())
                .commit();
    }

    private void showProgressDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looking up the dialog by tag keeps repeated progress events from stacking several
        // dialogs.
        Fragment fragment = fragmentManager.findFragmentByTag(ProgressDialogFragment.TAG);
        if (fragment != null) {
            return;
        }

        new ProgressDialogFragment().show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
    }

    private void hideProgressDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        // Hiding when no dialog is shown does nothing, so step changes can always call this.
        if (fragment == null) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    private void showErrorDialog(ErrorCode errorCode) {
        Bundle arguments = new Bundle();
        // Icon and message come from the error code, while every error shares the same title
        // string.
        arguments.putInt("icon_resource_id", errorCode.getIconResourceId());
        arguments.putInt("title_resource_id", R.string.error_title);
        arguments.putInt("message_resource_id", errorCode.getMessageResourceId());

        DialogFragment dialogFragment = new ErrorDialogFragment2();
        String tag = ErrorDialogFragment2.TAG;
        // Errors during the document intro step use a different dialog
        if (this.viewModel.currentStep().getValue() != null &&
                this.viewModel.currentStep().getValue() == 1) {
            dialogFragment = new ErrorDialogFragment();
            tag = ErrorDialogFragment.TAG;
        }
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getSupportFragmentManager(), tag);
    }
}
