/*
 * Turns the items of a document review into DocumentReviewedItem records, each holding the key,
 * the current value and the original value.
 */
package cordova.plugin.logiclinkplugin.liveness.util;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewFieldItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewItem;
import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;

import java.util.ArrayList;
import java.util.List;

public final class DocumentReviewMapper {

    /**
     * Keeps input order and drops any item that is not a field item or that is marked ignored. For
     * example, a non-field item, a field a and an ignored field b yield just a. An empty list
     * gives an empty result.
     */
    public static List<DocumentReviewedItem> toReviewedItems(List<DocumentReviewItem> items) {
        final List<DocumentReviewedItem> result = new ArrayList<>();

        for (DocumentReviewItem item: items) {
            if (item instanceof DocumentReviewFieldItem) {
                DocumentReviewFieldItem fieldItem = (DocumentReviewFieldItem)item;
                if (!fieldItem.isIgnored()) {
                    result.add(new DocumentReviewedItem(
                            fieldItem.getKey(),
                            fieldItem.getValue(),
                            fieldItem.getOriginalValue()));
                }
            }
        }

        return result;
    }
}
