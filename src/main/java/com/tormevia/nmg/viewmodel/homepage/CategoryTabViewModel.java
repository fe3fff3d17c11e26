/*
 * Holds category-tab UI state as LiveData. The category list and loading flag start with no value,
 * the selected index starts at 0 and the round-tab flag starts at true. The preferences passed in
 * must be non-null; they are stored here but not read.
 */
package com.tormevia.nmg.viewmodel.homepage;

import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.viewmodel.BaseViewModel;

import app.prefs.AppPreferences;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryTabViewModel extends BaseViewModel {
    public final MutableLiveData<List<CategoryData>> categories;
    public final MutableLiveData<Boolean> isLoading;
    public final AppPreferences preferences;
    public final MutableLiveData<Boolean> showRoundTab;
    public final MutableLiveData<Integer> selectedIndex;

    public CategoryTabViewModel(AppPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.preferences = preferences;
        this.isLoading = new MutableLiveData<>();
        this.categories = new MutableLiveData<>();
        // Starts at 0, so observers get a value at once, unlike categories and isLoading, which
        // stay unset until something posts them.
        this.selectedIndex = new MutableLiveData<>(0);
        // The home tab shows the rounded strip; false switches to the SmartTabLayout.
        this.showRoundTab = new MutableLiveData<>(true);
    }
}
