/*
 * Shows the last onboarding step through showStep, with a title, no list and a Finish button that
 * calls complete on the view model from viewModel().
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.os.Bundle;
import android.view.View;

import com.riyadbank.strategic.R;

/**
 * The onboarding is done; Finish ends it with its result.
 */
public class CompletionFragment extends OnboardingStepFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showStep(view, R.string.onboarding_completion_title, null, R.string.onboarding_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel().complete();
            }
        });
    }
}
