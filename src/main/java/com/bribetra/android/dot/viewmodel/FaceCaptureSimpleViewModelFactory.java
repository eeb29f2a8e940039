/*
 * Supplies FaceCaptureSimpleViewModel instances to a ViewModelProvider, giving each one the
 * Application and FaceCaptureSimpleArguments that were passed to the constructor.
 */
package com.bribetra.android.dot.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.bribetra.android.dot.dto.FaceCaptureSimpleArguments;

public class FaceCaptureSimpleViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final FaceCaptureSimpleArguments arguments;

    public FaceCaptureSimpleViewModelFactory(Application application, FaceCaptureSimpleArguments arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    /**
     * ViewModelProvider calls this only when its store has no view model for the requested key.
     */
    @Override
    public ViewModel create(Class modelClass) {
        // The requested class is passed on but never consulted, so every call builds a new
        // FaceCaptureSimpleViewModel.
        return createFaceCaptureSimpleViewModel(modelClass);
    }

    public FaceCaptureSimpleViewModel createFaceCaptureSimpleViewModel(Class viewModelClass) {
        return new FaceCaptureSimpleViewModel(application, arguments);
    }
}
