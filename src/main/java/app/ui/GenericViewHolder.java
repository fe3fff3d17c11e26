/*
 * Wraps any View as a RecyclerView holder, and appends the held view's class name to toString so
 * logged holders show what they contain.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GenericViewHolder<T extends View> extends RecyclerView.ViewHolder {
    public GenericViewHolder(T view) {
        super(view);
    }

    @Override
    public String toString() {
        return super.toString() + " " + itemView.getClass().getSimpleName();
    }
}
