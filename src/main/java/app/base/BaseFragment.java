/*
 * Base fragment that inflates the layout from getLayoutId and then, in onViewCreated, obtains its
 * view model. It runs the subclass hooks in the order initViews, initView, initData,
 * subscribeViewModel. It then observes the view model's errorData with an ErrorHandler and its
 * finallyData with an IntegerObserver that calls onIntegerChanged. The view model comes from the
 * fragment's ViewModelStore through the application factory, and it stays registered as a
 * lifecycle observer until onDestroy. onDestroyView ends with onReleaseViews.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.tormevia.nmg.viewmodel.BaseViewModel;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {
    public VM viewModel;

    /**
     * Simple name of the runtime subclass, not of BaseFragment.
     */
    public final String className;

    public BaseFragment() {
        String simpleName = this.getClass().getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "javaClass.simpleName");
        this.className = simpleName;
    }

    /**
     * Throws if read before onViewCreated has assigned the view model.
     */
    public final VM getViewModel() {
        VM vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        } else {
            return vm;
        }
    }

    public abstract int getLayoutId();



    /**
     * Fragments name their view hook either way; both run, then initData.
     */
    public void initViews() {
    }

    public void initView() {
    }

    public void initData() {
    }

    /** Page name and path a fragment is tracked under; null where it gives none. */
    public String getTrackingPageName() {
        return null;
    }

    public String getTrackingPath() {
        return null;
    }

    /** Runs after initData: a fragment starts observing its view model here. */
    public void subscribeViewModel() {
    }

    public void onReload() {
    }

    public void onReleaseViews() {
    }

    /**
     * Defaults to getViewModelClazz, which returns null; a subclass that overrides neither leaves
     * viewModel unset, and onViewCreated then throws after running the hooks.
     */
    public Class<VM> getViewModelClass() {
        return getViewModelClazz();
    }

    public Class<VM> getViewModelClazz() {
        return null;
    }

    public void onError(String code) {
        Intrinsics.checkParameterIsNotNull(code, "code");
    }

    public void onIntegerChanged(Integer code) {
    }

    public final void showToast(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because viewModel is set only when a view model class was supplied.
        if (this.viewModel != null) {
            this.getLifecycle().removeObserver(this.viewModel);
        }
    }

    public void onViewCreated(View view, Bundle outState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Class clazz = this.getViewModelClass();
        if (clazz != null) {
            Activity activity = this.getActivity();
            if (activity == null) {
                throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
            }

            Application application = activity.getApplication();
            if (application == null) {
                throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
            }

            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
            ViewModelStore store = getViewModelStore();
            String canonicalName = clazz.getCanonicalName();
            if (canonicalName == null) {
                throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
            }
            // Keying by canonical name means every request in the same store for the same class
            // gets back one shared instance.
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
            // reuses the stored view model for this key or creates one through the factory
            ViewModel model = new ViewModelProvider(store, factory).get(key, clazz);
            Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProviders.of(this).get(it)");
            this.viewModel = (VM) model;

            // Registers the view model on the fragment's own lifecycle, not the view's; onDestroy
            // removes it.
            getLifecycle().addObserver(this.viewModel);


        }
        this.initViews();
        this.initView();
        this.initData();
        this.subscribeViewModel();
        VM vm = viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }

        // errorData holds a LiveData whose value is itself the LiveData to observe, so a null
        // inner value would throw here.
        LiveData errorData = vm.errorData.getValue();
        Observer errorObserver = new ErrorHandler(this);
        // Owned by the view, so these observers go with it and a recreated view adds the only
        // active pair.
        errorData.observe(getViewLifecycleOwner(), errorObserver);
        vm.finallyData.getValue().observe(getViewLifecycleOwner(), new IntegerObserver(this));

        // The superclass call comes last, after the hooks and observers are in place.
        super.onViewCreated(view, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the view, so subclasses release their view
        // references here.
        this.onReleaseViews();
    }
}
