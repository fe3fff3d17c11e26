package com.tormevia.nmg.activity;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.tormevia.nmg.viewmodel.BaseViewModel;

import app.observer.ErrorObserver;
import app.observer.FinallyObserver;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Subclasses must override getViewModelClass (or getViewModelClazz). With the default null, no view model is created and
 * onCreate throws once the base setup has run.
 */
public abstract class BaseViewModelActivity<VM extends BaseViewModel> extends BaseActivity {
    public VM viewModel;

    /**
     * Reached by ErrorObserver with the error code of a failed request. Only a null code is
     * rejected; any other value is handed to the screen's code hooks.
     */
    public void checkCode(String code) {
        if (code == null) {
            throw new NullPointerException("code");
        }
        onCodeReceived(code);
        onResultCode(code);
        onError(code);
    }

    public void onCodeReceived(String code) {
    }

    public void onResultCode(String code) {
    }

    public void onError(String code) {
    }

    public final VM getViewModel() {
        VM vm = this.viewModel;
        if (vm != null) {
            return vm;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The view model is created before super.onCreate, so initViews and loadData can already
        // call getViewModel.
        Class<VM> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            this.viewModel = new ViewModelProvider(this).get(viewModelClass);
        }
        super.onCreate(bundle);
        VM vm = this.viewModel;
        // Both observers are bound to this activity's lifecycle, so they stop with it.
        if (vm != null) {
            vm.errorData.getValue().observe(this, new ErrorObserver<>(this));
            vm.finallyData.getValue().observe(this, new FinallyObserver<>(this));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    @Override
    public void onDestroy() {
        // Runs after the base teardown and throws if no view model was ever created.
        super.onDestroy();
        Lifecycle lifecycle = getLifecycle();
        VM vm = this.viewModel;
        if (vm != null) {
            // Stop the view model from observing this activity's lifecycle
            lifecycle.removeObserver(vm);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    public Class<VM> getViewModelClass() {
        return getViewModelClazz();
    }

    public Class<VM> getViewModelClazz() {
        return null;
    }

    public void onError() {
    }

    /**
     * Reached by FinallyObserver after every request, failed or not.
     */
    public void onFinally(Integer code) {
    }

    public boolean isLoadingEnabled() {
        return false;
    }

    public void onViewModelReady() {
    }
}
