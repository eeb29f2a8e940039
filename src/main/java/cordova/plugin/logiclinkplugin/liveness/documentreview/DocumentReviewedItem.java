package cordova.plugin.logiclinkplugin.liveness.documentreview;

/**
 * A reviewed document field: its key, the value the user confirmed and the value first read.
 */
public class DocumentReviewedItem {

    private final String key;
    private final String value;
    private final String originalValue;

    public DocumentReviewedItem(String key, String value, String originalValue) {
        this.key = key;
        this.value = value;
        this.originalValue = originalValue;
    }
}
