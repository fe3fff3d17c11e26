// Stands for the data-binding class that the Android Gradle plugin generates from res/layout/tab_home2.xml
// (the Maven build generates none): the layout's views by id, and inflate/bind/getRoot.
package com.sundaymore.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sundaymore.mobileapp.R;

public final class TabHome2Binding {
    private final LinearLayout rootView;
    public final SmartTabLayout smartTabLayout;
    public final HorizontalScrollView roundTab;
    public final View indicator;
    public final LinearLayout tabContainer;
    public final ViewPager viewPager;

    private TabHome2Binding(LinearLayout rootView) {
        this.rootView = rootView;
        this.smartTabLayout = rootView.findViewById(R.id.smartTabLayout);
        this.roundTab = rootView.findViewById(R.id.roundTab);
        this.indicator = rootView.findViewById(R.id.indicator);
        this.tabContainer = rootView.findViewById(R.id.tabContainer);
        // The pager keeps the id viewpager that NmgApplication looks the home pager up by.
        this.viewPager = rootView.findViewById(R.id.viewpager);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TabHome2Binding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TabHome2Binding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tab_home2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TabHome2Binding bind(View root) {
        return new TabHome2Binding((LinearLayout) root);
    }
}
