package com.tormevia.nmg.activity;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.tormevia.nmg.viewmodel.BaseViewModel;

import app.observer.ErrorObserver;
import app.observer.FinallyObserver;

import f.a.b.b.g.j_2;

import g.n.n_2;
import g.n.r_2;
import g.n.z;

import l.q.b.o_2;

/**
 * Subclasses must override getViewModelClass. With the default null, no view model is created and
 * onCreate throws once the base setup has run.
 */
public abstract class BaseViewModelActivity<VM extends BaseViewModel> extends BaseActivity {
    public VM viewModel;

    /**
     * Only a null code is rejected; any other value passes.
     */
    public void checkCode(String str) {
        if (str == null) {
            o_2.g("code");
            throw null;
        }
    }

    public final VM getViewModel() {
        VM vm = this.viewModel;
        if (vm != null) {
            return vm;
        }
        o_2.i("viewModel");
        throw null;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The view model is created before super.onCreate, so initViews and loadData can already
        // call getViewModel.
        Class<VM> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            z provided = j_2.z0(this).a(viewModelClass);
            o_2.b(provided, "ViewModelProviders.of(this).get(it)");
            this.viewModel = (VM) provided;
        }
        super.onCreate(bundle);
        VM vm = this.viewModel;
        // Both observers are bound to this activity's lifecycle, so they stop with it.
        if (vm != null) {
            ((r_2) vm.errorData.getValue()).e(this, new ErrorObserver<>(this));
            ((r_2) vm.finallyData.getValue()).e(this, new FinallyObserver<>(this));
            return;
        }
        o_2.i("viewModel");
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
            ((n_2) lifecycle).b.e(vm);
        } else {
            o_2.i("viewModel");
            throw null;
        }
    }

    public Class<VM> getViewModelClass() {
        return null;
    }

    public void onError() {
    }

    public boolean isLoadingEnabled() {
        return false;
    }

    public void onViewModelReady() {
    }
}
