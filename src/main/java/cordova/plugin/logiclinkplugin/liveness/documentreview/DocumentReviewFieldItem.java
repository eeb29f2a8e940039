package cordova.plugin.logiclinkplugin.liveness.documentreview;

/**
 * A document field to review: the value read (originalValue), the value now shown, the reading's
 * confidence, whether the user confirmed it, whether it can be edited and whether it is left out
 * of the review result.
 */
public class DocumentReviewFieldItem extends DocumentReviewItem {

    private final String key;
    private final String originalValue;
    private final float confidence;
    private final boolean ignored;
    private final boolean readOnly;
    private String value;
    private boolean confirmed;

    public DocumentReviewFieldItem(String key, String name, String value, float confidence, boolean ignored, boolean readOnly) {
        super(name);
        this.key = key;
        this.originalValue = value;
        this.value = value;
        this.confidence = confidence;
        this.ignored = ignored;
        this.readOnly = readOnly;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public float getConfidence() {
        return confidence;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
