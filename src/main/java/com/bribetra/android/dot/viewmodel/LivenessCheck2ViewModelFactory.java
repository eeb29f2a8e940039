/*
 * Supplies LivenessCheck2ViewModel instances to a ViewModelProvider, passing along the Application
 * and LivenessCheck2Arguments given at construction.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bribetra.android.dot.dto.LivenessCheck2Arguments;

public class LivenessCheck2ViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final LivenessCheck2Arguments arguments;

    public LivenessCheck2ViewModelFactory(Application application, LivenessCheck2Arguments arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * ViewModelProvider calls this only when its store lacks a view model for the key.
     */
    @Override
    public ViewModel create(Class modelClass) {
        // The requested class is not examined, so every call creates a new
        // LivenessCheck2ViewModel.
        return createLivenessCheck2ViewModel(modelClass);
    }

    public LivenessCheck2ViewModel createLivenessCheck2ViewModel(Class viewModelClass) {
        return new LivenessCheck2ViewModel(application, arguments);
    }
}
