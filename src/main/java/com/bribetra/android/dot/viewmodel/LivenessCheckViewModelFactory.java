/*
 * Supplies LivenessCheckViewModel instances to a ViewModelProvider, handing each the stored
 * Application and LivenessCheckArguments.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bribetra.android.dot.dto.LivenessCheckArguments;

public class LivenessCheckViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final LivenessCheckArguments arguments;

    public LivenessCheckViewModelFactory(Application application, LivenessCheckArguments arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * ViewModelProvider uses this only when no instance for the key is in its store.
     */
    @Override
    public ViewModel create(Class modelClass) {
        // modelClass is passed on but unused, so each call yields a new LivenessCheckViewModel.
        return createLivenessCheckViewModel(modelClass);
    }

    public LivenessCheckViewModel createLivenessCheckViewModel(Class viewModelClass) {
        return new LivenessCheckViewModel(application, arguments);
    }
}
