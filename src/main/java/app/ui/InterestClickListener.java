/*
 * Toggles one interest category when its cell is tapped, restyling the cell's text view and
 * posting an event on the event bus. Deselecting restores the plain background with white text and
 * posts PlusInterest. Selecting applies the checked background with the primary color and posts
 * AddInterest.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.widget.InterestItemCell;

import org.greenrobot.eventbus.EventBus;

public final class InterestClickListener implements View.OnClickListener {
    public final InterestItemCell cell;
    public final CategoryData data;

    public InterestClickListener(InterestItemCell cell, CategoryData data) {
        this.cell = cell;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // The selected state lives on the CategoryData captured at construction, not on the view,
        // so the branch follows the data item rather than the cell's current look.
        if (data.isSelected()) {
            data.setSelected(false);
            ((TextView) cell.findCachedView(com.tormevia.nmg.R.id.tv_interest)).setBackgroundResource(R.drawable.interest_bg);
            ((TextView) cell.findCachedView(com.tormevia.nmg.R.id.tv_interest)).setTextColor(Color.parseColor("#ffffff"));
            EventBus.getDefault().post(new NmgMessageEvent.PlusInterest(data));
        } else {
            data.setSelected(true);
            ((TextView) cell.findCachedView(com.tormevia.nmg.R.id.tv_interest)).setBackgroundResource(R.drawable.interest_checked_bg);
            ((TextView) cell.findCachedView(com.tormevia.nmg.R.id.tv_interest)).setTextColor(androidx.core.content.ContextCompat.getColor(cell.getContext(), R.color.colorPrimary));
            EventBus.getDefault().post(new NmgMessageEvent.AddInterest(data));
        }
    }
}
