/*
 * Supplies SignInViewModel with its three constructor arguments, which the default
 * ViewModelProvider factory cannot pass itself. Every create call returns a new SignInViewModel
 * regardless of modelClass, so the unchecked cast only fits when that class is requested.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SignInViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final String appServerUrl;
    private final String userId;

    public SignInViewModelFactory(Application application, String appServerUrl, String userId) {
        this.application = application;
        this.appServerUrl = appServerUrl;
        this.userId = userId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new SignInViewModel(application, appServerUrl, userId);
    }
}
