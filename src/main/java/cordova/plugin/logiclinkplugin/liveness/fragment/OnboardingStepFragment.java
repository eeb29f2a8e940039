/*
 * Base for onboarding screens built on one shared layout, which onCreateView inflates. A subclass
 * fills it in from onViewCreated by calling showStep with a title, an instruction adapter, the
 * button text and a click handler. The instruction list and Cancel are set up only when an adapter
 * is given. Cancel then calls exit on the activity-scoped OnboardingViewModel, which posts the
 * event that asks whether to leave.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

/**
 * An onboarding screen on the shared step layout: a title, its instructions, a next button and
 * Cancel, which asks whether to leave. A screen without instructions has nothing left to cancel.
 */
public abstract class OnboardingStepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_step, container, false);
    }

    protected OnboardingViewModel viewModel() {
        return ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class);
    }

    protected void showStep(View view, int titleId, RecyclerView.Adapter<?> instructions, int nextTextId,
                            View.OnClickListener onNext) {
        ((TextView) view.findViewById(R.id.title)).setText(titleId);
        final RecyclerView instructionList = view.findViewById(R.id.instructions);
        final View cancel = view.findViewById(R.id.cancel);
        // A null adapter hides both the list and Cancel, so such a screen offers only the next
        // button.
        if (instructions == null) {
            instructionList.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        } else {
            instructionList.setLayoutManager(new LinearLayoutManager(getContext()));
            instructionList.setAdapter(instructions);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel().exit();
                }
            });
        }
        final Button next = view.findViewById(R.id.next);
        next.setText(nextTextId);
        next.setOnClickListener(onNext);
    }
}
