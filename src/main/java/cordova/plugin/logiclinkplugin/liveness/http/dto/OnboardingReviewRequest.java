/*
 * Request body for the reviewed document fields; the list is held as given, not copied.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;

import java.util.List;

public class OnboardingReviewRequest {

    private final List<DocumentReviewedItem> items;

    public OnboardingReviewRequest(List<DocumentReviewedItem> items) {
        this.items = items;
    }
}
