/*
 * Shows a category name, the first element of each pair, in each grid cell, and highlights the
 * cell whose position equals selectedPosition. Nothing is highlighted until setSelectedPosition is
 * called, because the value starts at -1. After changing it, the caller must call
 * notifyDataSetChanged for the grid to redraw.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.network.data.CouponListModel;

import java.util.List;

/**
 * The category grid of the category tab's drop-down: one cell per category name, the selected
 * one (the pager's current page) highlighted.
 */
public class CategoryGridAdapter extends BaseListAdapter<Pair<String, CouponListModel>> {

    private Context context;
    private int selectedPosition = -1;

    public CategoryGridAdapter(Context context, List<Pair<String, CouponListModel>> categories) {
        super(context);
        this.context = context;
        setList(categories);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_category_grid, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.category_grid_tv);
        // Only the pair's name is read for display.
        nameView.setText(getItem(position).first);
        // Every bind sets the colour, so a recycled cell does not keep an old highlight.
        nameView.setTextColor(context.getResources().getColor(
                position == selectedPosition ? R.color.screens_tab_selected : R.color.screens_tab_normal));
        return convertView;
    }
}
