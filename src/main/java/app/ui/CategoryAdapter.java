package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevia.nmg.R;
import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.widget.InterestItemCell;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter {
    // 声明数据源
    public final List<CategoryData> mDatas;

    /**
     * The list is kept by reference, so changes made to it later show up only after
     * notifyDataSetChanged.
     */
    public CategoryAdapter(List<CategoryData> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is built only when none is handed back; text and click listener are set for
        // this position on every call, so a reused cell shows its new item.
        if (convertView == null) {
            Context context = parent.getContext();
            InterestItemCell cell = new InterestItemCell(context, null);
            convertView = cell;
        }
        InterestItemCell cell = (InterestItemCell) convertView;
        CategoryData data = mDatas.get(position);
        TextView interestView = (TextView) cell.findCachedView(R.id.tv_interest);
        interestView.setText(data.getName());
        ((TextView) cell.findCachedView(R.id.tv_interest)).setOnClickListener(new InterestClickListener(cell, data));
        return convertView;
    }
}
