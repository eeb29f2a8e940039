package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.content.Intent;
import android.net.Uri;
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

import cordova.plugin.logiclinkplugin.liveness.activity.DocumentCaptureActivity;
import cordova.plugin.logiclinkplugin.liveness.adapter.FlatInstructionAdapter;
import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

import java.util.Arrays;

/**
 * How to photograph the identity card; Take photos captures the front, then the back (result 2
 * with the photo's Uri; 1 when cancelled leaves the intro as it is) and uploads both.
 */
public class DocumentIntroFragment extends Fragment {

    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;

    private Uri frontImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.onboarding_document_intro_title);

        final FlatInstructionAdapter adapter = new FlatInstructionAdapter();
        adapter.setInstructions(Arrays.asList(
                new InstructionItem(R.string.instruction_document_front_title, R.string.instruction_document_front, R.drawable.ic_document_side_front_white),
                new InstructionItem(R.string.instruction_document_back_title, R.string.instruction_document_back, R.drawable.ic_document_side_back_white)));
        final RecyclerView instructions = view.findViewById(R.id.instructions);
        instructions.setLayoutManager(new LinearLayoutManager(getContext()));
        instructions.setAdapter(adapter);

        final Button next = view.findViewById(R.id.next);
        next.setText(R.string.onboarding_take_photos);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(REQUEST_FRONT);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel().exit();
            }
        });
    }

    private OnboardingViewModel viewModel() {
        return ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class);
    }

    private void capture(int requestCode) {
        startActivityForResult(new Intent(requireContext(), DocumentCaptureActivity.class), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 2) {
            return;
        }
        if (requestCode == REQUEST_FRONT) {
            frontImageUri = data.getData();
            capture(REQUEST_BACK);
        } else if (requestCode == REQUEST_BACK) {
            viewModel().uploadDocumentImages(frontImageUri, data.getData());
        }
    }
}
