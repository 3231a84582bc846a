package com.torvovex.helper.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.x;

public class GridCouponAdapter extends BaseCouponAdapter<CouponModel> {

  public GridCouponAdapter(Context context, List<CouponModel> datas) {
    super(context);
    this.list = datas;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    GridCouponViewHolder holder;
    if (convertView == null) {
      holder = new GridCouponViewHolder();

      convertView = inflater().inflate(R.layout.activity_gridview_coupon_item, null);
      holder.itemLayout = convertView.findViewById(R.id.main_coupon_item_parent_layout);
      holder.picView = holder.itemLayout.findViewById(R.id.coupon_item_pic);
      holder.titleView = holder.itemLayout.findViewById(R.id.coupon_item_good_title);
      holder.priceView = holder.itemLayout.findViewById(R.id.coupon_item_coupon_price);
      convertView.setTag(holder);
    } else {
      holder = (GridCouponViewHolder) convertView.getTag();
    }

    CouponModel coupon = list.get(position);
    x.image().bind(holder.picView, coupon.getPic().replace("75x75","200x200"));
    holder.titleView.setText(coupon.getTitle());
    holder.priceView.setText(String.format(context.getResources().getString(R.string.coupon_price), coupon.getCouponcount()));

    return convertView;
  }

  private static class GridCouponViewHolder {

    View itemLayout;
    ImageView picView;
    TextView titleView;
    TextView priceView;
  }
}
