/*
 * Pages through a caller-supplied list of prebuilt views. It adds the view at a position to the
 * container on instantiate and removes it on destroy, and each view is its own key object.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ListPagerAdapter extends PagerAdapter {
    public final List<View> views;

    public ListPagerAdapter(List<? extends View> views) {
        // The caller's list reference is kept as given, so getCount reflects later changes to that
        // list.
        this.views = (List)views;
    }

    public int getCount() {
        return this.views.size();
    }

    public boolean isViewFromObject(View view, Object obj) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(obj, "object");
        return Intrinsics.areEqual(view, obj);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused rather than recreated, so destroyItem must detach a view before its
        // position is instantiated again; a view that still has a parent makes addView throw.
        View view = this.views.get(position);
        container.addView(view);
        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object obj) {
        Intrinsics.checkParameterIsNotNull(obj, "object");
        if (obj instanceof View) {
            container.removeView((View)obj);
        }
    }
}
