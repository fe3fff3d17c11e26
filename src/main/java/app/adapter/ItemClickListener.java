/*
 * Click handler that ItemListAdapter creates for each bound row. On a click it looks up the
 * adapter's current item at its stored position and passes the clicked view and that item to the
 * adapter's clickListener.
 */
package app.adapter;

import android.view.View;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 *
 * @Describe item点击事件
 *
 */
public final class ItemClickListener implements View.OnClickListener {

    public final int position;

    public final ItemListAdapter adapter;


    public final void onClick(View it) {
        // Read at click time, so a listener swapped after binding is the one called; a null
        // listener makes the click do nothing.
        Function2 listener = this.adapter.clickListener;
        if (listener != null) {
            Intrinsics.checkExpressionValueIsNotNull(it, "it");
            List items = this.adapter.data;
            Object item;
            if (items != null) {
                item = items.get(this.position);
            } else {
                item = null;
            }

            // A null data list or a null element at position throws a NullPointerException instead
            // of calling the listener.
            if (item == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                listener.invoke(it, item);
            }
        }
    }

    public ItemClickListener(ItemListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
