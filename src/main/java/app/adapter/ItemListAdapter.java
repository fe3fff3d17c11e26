/*
 * RecyclerView adapter over a generic list, where callers fill rows through bindListener and react
 * to clicks through clickListener. getItemCount and getItemViewType decide whether an extra
 * trailing row is used: with showFooter set and data non-empty, the last position gets footerType,
 * and onCreateViewHolder builds a LoadingFooter for it. Other rows inflate layoutId when it is
 * set, or else build an ItemNews or ItemStyleListNews view depending on style. onBindViewHolder
 * skips the footer; for other rows it calls bindListener and then attaches an ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormevia.nmg.fragment.HomeTabFragment;
import com.tormevia.nmg.widget.ItemNews;
import com.tormevia.nmg.widget.ItemStyleListNews;
import com.tormevia.nmg.widget.LoadingFooter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Description: 泛型绑定的列表适配器
 */
public final class ItemListAdapter<T> extends RecyclerView.Adapter
{
    /**
     * When non-null, every non-footer row inflates this layout and style is not consulted.
     */
    public Integer layoutId;
    public Function2<? super View, ? super T, Unit> clickListener;
    public Function3<? super View, ? super T, ? super Integer, Unit> bindListener;
    /**
     * Checked before type 0 in onCreateViewHolder, so it must differ from 0, or every row would be
     * built as a footer.
     */
    public int footerType = 1;
    public boolean showFooter;
    /**
     * When null or empty the adapter shows no rows at all, not even the footer.
     */
    public List<? extends T> data;
    /**
     * Only "card_view" selects ItemNews; any other value, including the default empty string,
     * selects ItemStyleListNews.
     */
    public String style = "";

    /**
     * Leaves every field at its default; callers assign data, listeners and layout afterwards.
     */
    public ItemListAdapter(DefaultConstructorMarker marker) {}

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        View itemView;
        View view;

        // The footer is matched first, so it never goes through layoutId or style.
        if (viewType == footerType) {
            Context context = parent.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
            itemView = new LoadingFooter(context, null);
            return new ItemListAdapter.ViewHolder(itemView);
        }

        // Type 0 and any other non-footer type build the same kinds of view.
        if (viewType == 0) {
            if (this.layoutId != null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Passing parent with attachToRoot false applies the parent's layout params, while
                // RecyclerView itself attaches the view.
                view = inflater.inflate(this.layoutId, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                itemView = view;
                return new ItemListAdapter.ViewHolder(itemView);
            } else {
                HomeTabFragment.getCardViewStyle();
                if (style.equals("card_view")) {
                    Context context = parent.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
                    itemView = new ItemNews(context, null);
                    return new ItemListAdapter.ViewHolder(itemView);
                } else {
                    Context context = parent.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
                    itemView = new ItemStyleListNews(context, null);
                    return new ItemListAdapter.ViewHolder(itemView);
                }
            }
        }

        if (this.layoutId != null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(this.layoutId, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            itemView = view;
            return new ItemListAdapter.ViewHolder(itemView);
        } else {
            HomeTabFragment.getCardViewStyle();
            if (style.equals("card_view")) {
                Context context = parent.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
                itemView = new ItemNews(context, null);
                return new ItemListAdapter.ViewHolder(itemView);
            } else {
                Context context = parent.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
                itemView = new ItemStyleListNews(context, null);
                return new ItemListAdapter.ViewHolder(itemView);
            }
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder made by onCreateViewHolder is this adapter's ViewHolder, so the cast holds
        // for holders it created.
        RecyclerView.ViewHolder holder = (ItemListAdapter.ViewHolder) viewHolder;
        Intrinsics.checkParameterIsNotNull(holder, "viewHolder");
        View itemView = holder.itemView;
        // the loading footer has no item to bind
        if (!(itemView instanceof LoadingFooter)) {
            Function3<? super View, ? super T, ? super Integer, Unit> listener = this.bindListener;
            if (listener != null) {
                Intrinsics.checkExpressionValueIsNotNull(itemView, "viewHolder.itemView");
                List<? extends T> items = this.data;
                T item;
                if (items != null) {
                    // Position is below data.size() here, because the only extra position is the
                    // footer, which was skipped above.
                    item = items.get(position);
                } else {
                    item = null;
                }
                // With bindListener set, data must be set and hold a non-null element at position, or
                // this throws.
                if (item == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                listener.invoke(itemView, item, position);
            }
            if (this.clickListener != null) {
                // A new listener is set on each bind and keeps position, so it reads whatever item is at
                // that index when clicked.
                holder.itemView.setOnClickListener(new ItemClickListener(this, position));
            }
        }
    }

    public int getItemViewType(int position) {
        // Example: with 5 items and showFooter set, getItemCount is 6, position 5 gets footerType
        // and positions 0 to 4 get 0.
        if (this.showFooter && position == this.getItemCount() - 1) {
            return this.footerType;
        }
        return 0;
    }

    public int getItemCount() {
        if (this.data != null) {
            // An empty list returns 0 even with showFooter set, so a footer never shows on its
            // own.
            if (!this.data.isEmpty()) {
                if (this.showFooter) {
                    return this.data.size() + 1;
                } else {
                    return this.data.size();
                }
            }
        }

        return 0;
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
