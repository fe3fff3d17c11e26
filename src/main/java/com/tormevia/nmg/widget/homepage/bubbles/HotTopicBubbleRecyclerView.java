/*
 * RecyclerView for hot-topic bubbles. bindVisibility shows or hides the list. When it shows the
 * list, it installs a new BubbleAdapter and a spacing decoration, re-observes the view model's
 * bubbles and asks for a fetch. updateAdapterData then replaces the adapter's items with each list
 * the view model emits. BubbleSpacingDecoration reads the compact-bubbles preference each time
 * offsets are computed.
 */
package com.tormevia.nmg.widget.homepage.bubbles;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.adapter.BubbleAdapter;
import com.tormevia.nmg.net.RepositoryImp;
import com.tormevia.nmg.viewmodel.homepage.HotTopicBubbleViewModel;

import app.shared.common.listener.HotTopicBubbleListener;
import app.prefs.AppPreferences;

import java.util.List;

public final class HotTopicBubbleRecyclerView extends RecyclerView {

    /**
     * bindVisibility uses the view model passed to it, not this field.
     */
    public final HotTopicBubbleViewModel viewModel = new HotTopicBubbleViewModel(
            new RepositoryImp()
    );

    public HotTopicBubbleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final void bindVisibility(
            HotTopicBubbleRecyclerView view, HotTopicBubbleListener hotTopicBubbleListener,
            HotTopicBubbleViewModel viewModel,
            LifecycleOwner lifecycleOwner, Boolean visibility) {
        // A null visibility fails when the Boolean is unboxed here.
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            BubbleAdapter adapter = new BubbleAdapter(hotTopicBubbleListener);
            view.setAdapter(adapter);
            // Only the first decoration is removed. Repeated binds therefore keep a single spacing
            // decoration as long as no other decoration sits ahead of it.
            if (view.getItemDecorationCount() > 0) {
                view.removeItemDecoration(view.getItemDecorationAt(0));
            }

            view.addItemDecoration(view.new BubbleSpacingDecoration());
            // Each emission replaces the adapter's items wholesale; the observer of an earlier
            // call goes, so only the adapter just set is updated.
            viewModel.bubbles.removeObservers(lifecycleOwner);
            viewModel.bubbles.observe(lifecycleOwner, hotTopicBubbles -> updateAdapterData(adapter, hotTopicBubbles));
            // Once the observer is registered, the fetch result reaches the adapter through it.
            viewModel.getHotToppicBubble();
        }

    }

    public static final void updateAdapterData(BubbleAdapter adapter, List hotTopicBubbles) {
        // Clearing and then adding all items, followed by a full notify, redraws every bubble on
        // each update.
        adapter.items.clear();
        adapter.items.addAll(hotTopicBubbles);
        adapter.notifyDataSetChanged();
    }

    public final HotTopicBubbleViewModel getViewModel() {
        return viewModel;
    }

    /// Add bubble space
    public final class BubbleSpacingDecoration extends ItemDecoration {
        public BubbleSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(
                Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Reset first, because the rect may hold values from an earlier item.
            outRect.set(0, 0, 0, 0);
            // For a view no longer in the adapter this is -1, so it gets non-first spacing.
            int position = parent.getChildAdapterPosition(view);
            AppPreferences preferences = NmgApplication.getInstance().getPreferences();
            boolean compact = preferences.getCompactBubbles();
            if (compact) {
                // densityDpi / 160 converts dp to pixels using the system display metrics. At 480
                // dpi the factor is 3, giving 12 px above and below and 24 px before the first
                // bubble.
                int vertical = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 4.0F);
                int leading = position == 0 ? (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 8.0F) : 0;
                outRect.set(leading, vertical, 0, vertical);
            } else {
                // At 480 dpi this gives 36 px vertically and 24 px after each bubble, and the
                // first bubble gets 48 px before it.
                int vertical = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 12.0F);
                int trailing = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 8.0F);
                outRect.set(position == 0 ? trailing * 2 : 0, vertical, trailing, vertical);
            }

        }
    }
}
