package com.torvovex.helper.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.network.data.CouponnLabelModel;

import java.util.List;

/**
 * The label (tag) bar of a coupon list: one tag per label, showing its title, the checked one
 * highlighted. Positions are those of the list it is given.
 */
public class LabelAdapter extends BaseAdapter {

    private Context context;
    private List<CouponnLabelModel> labels;

    public LabelAdapter(Context context, List<CouponnLabelModel> labels) {
        this.context = context;
        this.labels = labels;
    }

    public void setLabels(List<CouponnLabelModel> labels) {
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label_tag, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.label_tag_tv);
        CouponnLabelModel label = labels.get(position);
        titleView.setText(label.title);
        titleView.setTextColor(context.getResources().getColor(
                label.ischeck ? R.color.screens_tab_selected : R.color.screens_tab_normal));
        return convertView;
    }
}
