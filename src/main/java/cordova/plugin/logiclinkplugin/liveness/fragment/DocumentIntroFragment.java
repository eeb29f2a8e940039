/*
 * Shows two instruction cards and chains two captures: the button starts DocumentCaptureActivity
 * for the front, a front result of 2 starts it again for the back, and a back result of 2 uploads
 * both Uris through the view model. The front Uri waits in a field between the two results.
 */
package cordova.plugin.logiclinkplugin.liveness.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.riyadbank.strategic.R;

import cordova.plugin.logiclinkplugin.liveness.activity.DocumentCaptureActivity;
import cordova.plugin.logiclinkplugin.liveness.adapter.FlatInstructionAdapter;
import cordova.plugin.logiclinkplugin.liveness.dto.InstructionItem;

import java.util.Arrays;

/**
 * How to photograph the identity card; Take photos captures the front, then the back (result 2
 * with the photo's Uri; 1 when cancelled leaves the intro as it is) and uploads both.
 */
public class DocumentIntroFragment extends OnboardingStepFragment {

    /**
     * Request codes tell which side a result belongs to; they are separate from the capture
     * activity's result codes 1 and 2.
     */
    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;

    private Uri frontImageUri;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FlatInstructionAdapter adapter = new FlatInstructionAdapter();
        adapter.setInstructions(Arrays.asList(
                new InstructionItem(R.string.instruction_document_front_title, R.string.instruction_document_front, R.drawable.ic_document_side_front_white),
                new InstructionItem(R.string.instruction_document_back_title, R.string.instruction_document_back, R.drawable.ic_document_side_back_white)));
        showStep(view, R.string.onboarding_document_intro_title, adapter, R.string.onboarding_take_photos, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(REQUEST_FRONT);
            }
        });
    }

    private void capture(int requestCode) {
        startActivityForResult(new Intent(requireContext(), DocumentCaptureActivity.class), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 2, such as 1 on cancel, stops the chain; after cancelling the back
        // capture, Take photos starts again from the front and replaces the kept front Uri.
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
