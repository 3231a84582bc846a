package com.torvovex.helper.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.torvovex.helper.network.data.CouponnLabelModel;

import java.util.List;

/**
 * The label (tag) bar of a coupon list: one tag per label, showing its title, the checked one
 * highlighted. Positions are those of the list it is given.
 */
public class LabelAdapter extends BaseListAdapter<CouponnLabelModel> {

    private Context context;

    public LabelAdapter(Context context, List<CouponnLabelModel> labels) {
        super(context);
        this.context = context;
        setList(labels);
    }

    public void setLabels(List<CouponnLabelModel> labels) {
        setList(labels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_label_tag, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.label_tag_tv);
        CouponnLabelModel label = getItem(position);
        titleView.setText(label.title);
        titleView.setTextColor(context.getResources().getColor(
                label.ischeck ? R.color.screens_tab_selected : R.color.screens_tab_normal));
        return convertView;
    }
}
