/*
 * Adapts order rows in one of two layouts chosen by listType: 1 uses the basic row, and 0 uses a
 * row that also has an item name, a divider and a highlightable container. A status code fixed per
 * adapter decides which status text and price views are shown. For listType 0, unless the
 * "isshow_order" preference is true, rows whose mtime is later than a saved service time are
 * highlighted, and hasNewOrder is set.
 */
package com.yn.rebate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.accessib.coupon.lib.utils.AccessFitUtils;
import com.app.taoquanbang.R;
import com.yn.rebate.network.data.OrderListModel;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import java.util.List;

/**
 * Description:订单列表适配器
 */
public class OrderAdapter extends BaseListAdapter<OrderListModel.OrderModel> {
	private Context context;
	//type判断状态
	private String status;
	//listtype判断列表
	private int listType;
	/**
	 * Set true once any bound row counts as a new order; nothing in this class resets it.
	 */
	public boolean hasNewOrder = false;

	/**
	 * The status code and list type are fixed for the adapter's lifetime, so every row follows the
	 * same branches.
	 */
	public OrderAdapter(Context context, List<OrderListModel.OrderModel> list, String type, int listType) {
		super(context);
		this.dataList = list;
		this.context = context;
		this.status = type;
		this.listType = listType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new OrderViewHolder();
			// listType 1 inflates the basic row; listType 0 inflates the variant with name,
			// divider and container.
			if (listType == 1) {//列表1
				convertView = getInflater().inflate(R.layout.order_or_general_list_item, null);
			}
			if (listType == 0) {//列表0
				convertView = getInflater().inflate(R.layout.order_or_general_list_item2, null);
			}

			viewHolder.detailView = convertView.findViewById(R.id.info_detail);
			viewHolder.numberView = convertView.findViewById(R.id.order_number);
			viewHolder.timeView = convertView.findViewById(R.id.order_time);
			viewHolder.statusView = convertView.findViewById(R.id.order_zt);
			viewHolder.priceView = convertView.findViewById(R.id.order_price);

			// These three views are looked up only for listType 0 and stay null otherwise, which
			// is why every later use of them is inside a listType == 0 check.
			if (listType == 0) {
				viewHolder.nameView = convertView.findViewById(R.id.order_name);
				viewHolder.dividerView = convertView.findViewById(R.id.view_line);
				viewHolder.lineLayout = convertView.findViewById(R.id.line_order_general);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrderViewHolder) convertView.getTag();
		}

		OrderListModel.OrderModel orderModel = dataList.get(position);
		//订单号
		viewHolder.numberView.setText("淘宝订单：" + orderModel.orderid);
		//下单时间
		viewHolder.timeView.setText(orderModel.ctime);
		//prise
		float price = AccessFitUtils.formatString2Float(orderModel.money) / 100f;
		String priceValue = price + "";
		viewHolder.priceView.setText("￥" + String.format(context.getString(R.string.format_price), AccessFitUtils.formatString2Float(priceValue)));

		//订单状态
		switch (status) {
			case "22":
				//订单无状态
				viewHolder.statusView.setVisibility(View.GONE);
				break;
			case "2":

				viewHolder.statusView.setVisibility(View.VISIBLE);
				viewHolder.statusView.setText("确认收货即可提现");

				break;
			case "44":


				viewHolder.priceView.setVisibility(View.GONE);
				viewHolder.statusView.setVisibility(View.VISIBLE);
				viewHolder.statusView.setText("已失效");

				break;
			case "11":
				if (listType == 0) {
					viewHolder.statusView.setVisibility(View.GONE);
				}
				break;
			case "1":
				if (listType == 0) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setText("确认收货即可提现");
				}
				break;
			case "3":

				if (listType == 0) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.priceView.setVisibility(View.GONE);
					viewHolder.statusView.setText("已失效");
				}
				break;
			case "0":
				if (listType == 0) {
					viewHolder.statusView.setVisibility(View.GONE);
					viewHolder.priceView.setVisibility(View.GONE);
				}

				break;
			default:
				break;
		}

		if (listType == 0) {
			if (TextUtils.isEmpty(orderModel.item)) {
				viewHolder.nameView.setVisibility(View.GONE);
			} else {
				viewHolder.nameView.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText(orderModel.item);
			}
			// Highlighting applies only while the "isshow_order" preference is false; when it is
			// true, every row is plain white with the divider hidden.
			if (!PrefsUtil.getBoolean("isshow_order", false)) {
				//添加背景色
				if (TextUtils.isEmpty(orderModel.mtime)) {
					viewHolder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
					viewHolder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					//如果有更新的订单
					if (isNewOrder(orderModel.mtime)) {
						hasNewOrder = true;
						viewHolder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.color_ffEAEA));
						viewHolder.dividerView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
						viewHolder.dividerView.setVisibility(View.INVISIBLE);

					}
				}

			} else {
				viewHolder.lineLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				viewHolder.dividerView.setVisibility(View.INVISIBLE);
			}

		}
		return convertView;
	}

	@Override
	public void setList(List<OrderListModel.OrderModel> model) {
		super.setList(model);

	}

	/**
	 * Reads "order_service_time" from a preference file named from the "wechat_id" value plus
	 * "_order_file", with 0 as the default, and parses mtime to a long. An order is new only if
	 * the stored time is positive and mtime is strictly later. For example, with a stored time of
	 * 1000, "1500" is new and "1000" is not; with a stored time of 0, nothing is new.
	 */
	private boolean isNewOrder(String mtime) {
		boolean isNew = false;
		String orderFileName = PrefsUtil.getString("wechat_id", "") + "_order_file";
		long beginTime = PrefsUtil.getLong(orderFileName, "order_service_time", 0L);
		long longTime = AccessFitUtils.formatString2Long(mtime);
		if (beginTime > 0) {
			LogUtils.logWithTag("whTIME", "beginTime:" + beginTime + "longTime:" + longTime);
			if (longTime - beginTime > 0) {
				isNew = true;
			}
		}
		LogUtils.logWithTag("whTIME", "isNewOrder:" + isNew);
		return isNew;
	}

	private static class OrderViewHolder {
		//信息显示区域
		TextView detailView;
		//订单号
		TextView numberView;
		//下单时间
		TextView timeView;
		//状态
		TextView statusView;
		//额
		TextView priceView;
		//商品信息
		TextView nameView;
		//分割线
		View dividerView;
		//linearLayout
		LinearLayout lineLayout;
	}
}
