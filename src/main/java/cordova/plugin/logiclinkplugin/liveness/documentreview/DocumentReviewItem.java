package cordova.plugin.logiclinkplugin.liveness.documentreview;

import java.io.Serializable;

/**
 * A row of the document review list: a category heading or a field.
 */
public abstract class DocumentReviewItem implements Serializable {

    private final String name;

    protected DocumentReviewItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
