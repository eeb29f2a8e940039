/*
 * Passes the reference template into each VerificationViewModel it creates, since the default
 * provider cannot supply constructor arguments. modelClass is ignored, so only
 * VerificationViewModel may be requested.
 */
package cordova.plugin.logiclinkplugin.liveness.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class VerificationViewModelFactory implements ViewModelProvider.Factory {

    private final byte[] referenceTemplate;

    public VerificationViewModelFactory(byte[] referenceTemplate) {
        this.referenceTemplate = referenceTemplate;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new VerificationViewModel(referenceTemplate);
    }
}
