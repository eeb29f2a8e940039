package cordova.plugin.logiclinkplugin.liveness.documentreview;

/**
 * A heading in the document review list, such as the visual inspection zone.
 */
public class DocumentReviewCategoryItem extends DocumentReviewItem {

    public DocumentReviewCategoryItem(String name) {
        super(name);
    }
}
