package com.torvovex.helper.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.network.data.CouponListModel;

import java.util.List;

/**
 * The category grid of the category tab's drop-down: one cell per category name, the selected
 * one (the pager's current page) highlighted.
 */
public class CategoryGridAdapter extends BaseAdapter {

    private Context context;
    private List<Pair<String, CouponListModel>> categories;
    private int selectedPosition = -1;

    public CategoryGridAdapter(Context context, List<Pair<String, CouponListModel>> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_grid, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.category_grid_tv);
        nameView.setText(categories.get(position).first);
        nameView.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.screens_tab_selected : R.color.screens_tab_normal));
        return convertView;
    }
}
