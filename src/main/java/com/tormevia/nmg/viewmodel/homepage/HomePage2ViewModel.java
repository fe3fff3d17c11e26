/*
 * Holds a selected tab index as LiveData with no initial value, so observers receive nothing until
 * a value is set.
 */
package com.tormevia.nmg.viewmodel.homepage;

import com.tormevia.nmg.viewmodel.BaseViewModel;

import androidx.lifecycle.MutableLiveData;

public final class HomePage2ViewModel extends BaseViewModel {
    public final MutableLiveData<Integer> selectedTab;

    public HomePage2ViewModel() {
        this.selectedTab = new MutableLiveData<>();
    }
}
