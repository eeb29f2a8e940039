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

import cordova.plugin.logiclinkplugin.liveness.adapter.SimpleInstructionAdapter;
import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

import java.util.Arrays;

/**
 * The onboarding's first screen: its three steps, and Start, which starts the onboarding on the
 * server.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final OnboardingViewModel viewModel = ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.onboarding_welcome_title);

        final SimpleInstructionAdapter adapter = new SimpleInstructionAdapter();
        adapter.setInstructions(Arrays.asList(
                new InstructionItem(R.string.instruction_document_title, R.string.instruction_document, R.drawable.ic_document_side_front_white),
                new InstructionItem(R.string.instruction_face_title, R.string.instruction_face, R.mipmap.ic_launcher),
                new InstructionItem(R.string.instruction_liveness_title, R.string.instruction_liveness, R.drawable.ic_done_big)));
        final RecyclerView instructions = view.findViewById(R.id.instructions);
        instructions.setLayoutManager(new LinearLayoutManager(getContext()));
        instructions.setAdapter(adapter);

        final Button next = view.findViewById(R.id.next);
        next.setText(R.string.onboarding_start);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.start();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.exit();
            }
        });
    }
}
