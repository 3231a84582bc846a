package com.torvovex.helper.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.network.data.AllTypeBean;

import java.util.List;

public class CategoryAdapter extends BaseCouponAdapter<AllTypeBean> {

  private Activity activity;

  public CategoryAdapter(Context context, List<AllTypeBean> datas) {
    super(context);
    activity = (Activity) context;
    this.list = datas;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    if (convertView == null) {
      holder = new CategoryViewHolder();
      convertView = inflater().inflate(R.layout.grid_view_all_item, null);
      holder.itemLayout = convertView.findViewById(R.id.gridview_all_layout);
      holder.imageView = convertView.findViewById(R.id.gridview_all_img);
      holder.titleView = convertView.findViewById(R.id.gridview_all_tv);
      convertView.setTag(holder);
    } else {
      holder = (CategoryViewHolder) convertView.getTag();
    }

    final AllTypeBean item = list.get(position);
    holder.imageView.setImageResource(item.getImgId());
    holder.titleView.setText(item.getTitle());

    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(activity, CategoryDetailActivity.class);
        intent.putExtra("cat", item.getCat());
        intent.putExtra("title", item.getTitle());
        activity.startActivity(intent);
      }
    });

    return convertView;
  }

  private static class CategoryViewHolder {

    View itemLayout;
    ImageView imageView;
    TextView titleView;
  }
}
