package cordova.plugin.logiclinkplugin.liveness.fragment;

import androidx.lifecycle.ViewModelProviders;

import cordova.plugin.logiclinkplugin.liveness.documentreview.DocumentReviewedItem;
import cordova.plugin.logiclinkplugin.liveness.viewmodel.OnboardingViewModel;

import java.util.List;

/**
 * Document review page built on {@link DocumentReviewBaseFragment}.
 */
public class DocumentReviewFragment extends DocumentReviewBaseFragment {

    // The reviewed items go to the server through the onboarding's view model.
    @Override
    protected void onReviewedItems(List<DocumentReviewedItem> items) {
        ViewModelProviders.of(requireActivity()).get(OnboardingViewModel.class).submitReview(items);
    }

}
