/*
 * Adapts a ranking list, with each row showing rank, circular avatar, nickname and yesterday's
 * earnings. Rows are recycled through a ViewHolder kept in the view tag. Positions 0, 1 and 2 get
 * gold, silver and copper drawables with no text; later positions show a 1-based number on white.
 * The money value is divided by 100 before display.
 */
package com.yn.rebate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.yn.rebate.network.data.IncomeRankModel;
import com.torvovex.helper.adapter.BaseListAdapter;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Description:排行榜适配器
 */
public class IncomeRankAdapter extends BaseListAdapter<IncomeRankModel> {

    private ImageOptions imageOptions;

	public IncomeRankAdapter(Context context, List<IncomeRankModel> list) {
        super(context);
        // The caller's list is stored directly as the adapter's data.
        this.dataList = list;
        // The circular image options are built once and shared by every row.
        imageOptions = new ImageOptions.Builder().setCircular(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IncomeRankViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new IncomeRankViewHolder();
            convertView = getInflater().inflate(R.layout.engold_two_item, null);
            holder.rankView = convertView.findViewById(R.id.number);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.moneyView = convertView.findViewById(R.id.money);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (IncomeRankViewHolder) convertView.getTag();
        }

        IncomeRankModel incomeRankModel = dataList.get(position);
        // Every branch sets both text and background, so a recycled row never keeps a previous
        // medal. For example, position 3 shows "4" on white.
        if (position > 2) {
            holder.rankView.setText(position + 1 + "");
            holder.rankView.setBackgroundColor(Color.WHITE);
        } else if (position == 0) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.gold);
        } else if (position == 1) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.silver);
        } else if (position == 2) {
            holder.rankView.setText("");
            holder.rankView.setBackgroundResource(R.drawable.copper);
        }

        holder.nameView.setText(incomeRankModel.getNickname());
        x.image().bind(holder.iconView, incomeRankModel.getAvatar(), imageOptions);
		// Dividing by 100f gives a float string: 1234 becomes "12.34" and 1200 becomes "12.0".
		String money = incomeRankModel.getMoney() / 100f + "";
		String s = "昨日收益 <font color='#ff695e'><b><tt>" + money +  "</b></tt></font> 元";
        // The HTML string renders the amount bold, monospace and colored between the fixed label
        // and unit.
        holder.moneyView.setText(Html.fromHtml(s));

        return convertView;
    }

    private static class IncomeRankViewHolder {
        TextView rankView;
        ImageView iconView;
        TextView nameView;
        TextView moneyView;
    }


}
