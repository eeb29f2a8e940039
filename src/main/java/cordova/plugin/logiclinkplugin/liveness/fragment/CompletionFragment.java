package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

/**
 * The onboarding is done; Finish ends it with its result.
 */
public class CompletionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.onboarding_completion_title);
        view.findViewById(R.id.instructions).setVisibility(View.GONE);
        view.findViewById(R.id.cancel).setVisibility(View.GONE);

        final Button next = view.findViewById(R.id.next);
        next.setText(R.string.onboarding_finish);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class).complete();
            }
        });
    }
}
