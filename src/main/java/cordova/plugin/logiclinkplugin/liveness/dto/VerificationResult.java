package cordova.plugin.logiclinkplugin.liveness.dto;

/**
 * The outcome of matching a captured face against the reference template.
 */
public class VerificationResult {

    public enum Status {
        VERIFIED, NOT_VERIFIED, TEMPLATE_INCOMPATIBLE
    }

    private final Status status;
    private final float score;

    public VerificationResult(Status status, float score) {
        this.status = status;
        this.score = score;
    }

    public Status status() {
        return status;
    }

    public float score() {
        return score;
    }
}
