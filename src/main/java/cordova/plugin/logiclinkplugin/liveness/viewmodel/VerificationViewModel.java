/*
 * Results are posted rather than returned: verify puts a VerificationResult, holding a status and
 * a score, on verificationResult, so verify may run off the main thread and observers still get it
 * there. A missing reference ends as TEMPLATE_INCOMPATIBLE with score 0, as do engine errors other
 * than OTHER. An engine error of kind OTHER counts as NOT_VERIFIED with score 0.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bribetra.android.dot.exception.TemplateVerifierException;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.iface.IFaceException;

import cordova.plugin.logiclinkplugin.liveness.dto.VerificationResult;

/**
 * Matches the captured face's template against the reference template with the face engine.
 */
public class VerificationViewModel extends ViewModel {

    /** Match scores from this value up (on the engine's 0 to 1 scale) count as the same person. */
    private static final float VERIFICATION_THRESHOLD = 0.9f;

    /**
     * May be null; verify checks for that before any engine call.
     */
    private final byte[] referenceTemplate;
    private final MutableLiveData<VerificationResult> verificationResult = new MutableLiveData<>();

    public VerificationViewModel(byte[] referenceTemplate) {
        this.referenceTemplate = referenceTemplate;
    }

    public LiveData<VerificationResult> verificationResult() {
        return verificationResult;
    }

    /** A template the engine cannot read (corrupted, incompatible, other version) gives TEMPLATE_INCOMPATIBLE. */
    public void verify(DetectedFace face) {
        // With no reference there is nothing to match against, so the face is not processed at
        // all.
        if (referenceTemplate == null) {
            verificationResult.postValue(new VerificationResult(VerificationResult.Status.TEMPLATE_INCOMPATIBLE, 0f));
            return;
        }
        try {
            byte[] template = face.createTemplate().getTemplate();
            // The reference goes first and the new template second. The threshold test is
            // inclusive, so a score of exactly 0.9 is VERIFIED and 0.89 is NOT_VERIFIED; the score
            // is passed on in both cases.
            float score = FaceHandlerProvider.getFaceHandler().matchTemplate(referenceTemplate, template);
            verificationResult.postValue(new VerificationResult(score >= VERIFICATION_THRESHOLD
                    ? VerificationResult.Status.VERIFIED : VerificationResult.Status.NOT_VERIFIED, score));
        } catch (IFaceException e) {
            // TemplateVerifierException sorts the engine error into kinds; OTHER counts as a
            // failed match, and every other kind counts as incompatible templates.
            TemplateVerifierException error = new TemplateVerifierException(e);
            verificationResult.postValue(new VerificationResult(error.getError() == TemplateVerifierException.Error.OTHER
                    ? VerificationResult.Status.NOT_VERIFIED : VerificationResult.Status.TEMPLATE_INCOMPATIBLE, 0f));
        }
    }
}
