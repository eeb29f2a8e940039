/*
 * The onboarding's first screen fills the shared step layout with three instruction rows
 * (document, face and liveness), each with a title, a text and an icon, plus a Start button. Start
 * calls start on the activity's OnboardingViewModel, which moves to step 1 only once the server
 * answers.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.os.Bundle;
import android.view.View;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.adapter.SimpleInstructionAdapter;
import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;

import java.util.Arrays;

/**
 * The onboarding's first screen: its three steps, and Start, which starts the onboarding on the
 * server.
 */
public class WelcomeFragment extends OnboardingStepFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SimpleInstructionAdapter adapter = new SimpleInstructionAdapter();
        adapter.setInstructions(Arrays.asList(
                new InstructionItem(R.string.instruction_document_title, R.string.instruction_document, R.drawable.ic_document_side_front_white),
                new InstructionItem(R.string.instruction_face_title, R.string.instruction_face, R.mipmap.ic_launcher),
                new InstructionItem(R.string.instruction_liveness_title, R.string.instruction_liveness, R.drawable.ic_done_big)));
        // Passing a non-null adapter makes showStep show the list and wire Cancel to exit.
        showStep(view, R.string.onboarding_welcome_title, adapter, R.string.onboarding_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel().start();
            }
        });
    }
}
