package cordova.plugin.logiclinkplugin.liveness.fragment;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;

import java.util.List;

/**
 * Document review page built on {@link DocumentReviewBaseFragment}.
 */
public class DocumentReviewFragment extends DocumentReviewBaseFragment {

    // The reviewed items are not used here.
    @Override
    protected void onReviewedItems(List<DocumentReviewedItem> items) {
    }

}
