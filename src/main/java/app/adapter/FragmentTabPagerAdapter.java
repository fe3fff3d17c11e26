/*
 * Supplies ViewPager pages from a FragmentPagerItems list, creating each fragment from its tab
 * entry and keeping a weak index of the fragments that are currently instantiated. instantiateItem
 * records each fragment by position and destroyItem drops it, so the fragments map holds only live
 * pages. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged call rebuilds
 * all pages, and the map is refilled as they come back.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class FragmentTabPagerAdapter extends FragmentStatePagerAdapter {
    public final FragmentPagerItems tabs;
    /**
     * Maps position to a weakly held fragment, so an entry never keeps a fragment alive and its
     * reference can be cleared while the key is still present.
     */
    public final SparseArrayCompat<WeakReference<Fragment>> fragments;

    public FragmentTabPagerAdapter(FragmentManager fm, FragmentPagerItems tabs) {
        super(fm);
        this.tabs = tabs;
        this.fragments = new SparseArrayCompat<>(tabs.size());
    }
    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when it has no fragment for the position yet; the new
        // fragment is built with the tab list's context and the position.
        return tabs.get(position).instantiate(tabs.getContext(), position);
    }
    @Override public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Records whatever the base class returns, which may be a fragment it already held rather
        // than a fresh one from getItem.
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base class destroys the fragment, so lookups during and
        // after removal find nothing at this position.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as changed makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, after which instantiateItem refills fragments.
        return POSITION_NONE;
    }

}
