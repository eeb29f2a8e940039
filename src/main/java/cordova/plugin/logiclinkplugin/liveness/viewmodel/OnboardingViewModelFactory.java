/*
 * Builds the onboarding view model from the application, server URL and user id given at
 * construction. create ignores the requested class and always returns a new OnboardingViewModel.
 * The cast to T is unchecked, so callers must ask for exactly that class.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class OnboardingViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final String appServerUrl;
    private final String userId;

    public OnboardingViewModelFactory(Application application, String appServerUrl, String userId) {
        this.application = application;
        this.appServerUrl = appServerUrl;
        this.userId = userId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new OnboardingViewModel(application, appServerUrl, userId);
    }
}
