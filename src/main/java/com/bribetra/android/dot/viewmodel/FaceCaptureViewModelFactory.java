/*
 * Supplies FaceCaptureViewModel instances to a ViewModelProvider, using the Application and
 * FaceCaptureArguments that were stored at construction.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bribetra.android.dot.dto.FaceCaptureArguments;

public class FaceCaptureViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final FaceCaptureArguments arguments;

    public FaceCaptureViewModelFactory(Application application, FaceCaptureArguments arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * ViewModelProvider reaches this only when its store holds no instance for the key.
     */
    @Override
    public ViewModel create(Class modelClass) {
        // The class argument is ignored, so each call returns a fresh FaceCaptureViewModel.
        return createFaceCaptureViewModel(modelClass);
    }

    public FaceCaptureViewModel createFaceCaptureViewModel(Class viewModelClass) {
        return new FaceCaptureViewModel(application, arguments);
    }
}
