package com.torvovex.helper.a;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.app.taoquanbang.R;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.FileUtils;
import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.x;

public class SingleCouponAdapter extends BaseCouponAdapter<CouponModel> {

  private static final DecimalFormat priceFormat = new DecimalFormat("0.00");
  private static AbstractClip sharedClip;
  private PopupWindow popup;
  private TextView waitTextView;

  public SingleCouponAdapter(Context context, List<CouponModel> datas) {
    super(context);
    this.list = datas;
  }

  @Override public void setData(List<CouponModel> datas) {
    super.setData(datas);
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    SingleCouponViewHolder holder;
    if (convertView == null) {
      holder = new SingleCouponViewHolder();
      convertView = inflater().inflate(R.layout.eleven_coupon_list_item, null);
      holder.contentLayout = convertView.findViewById(R.id.coupon_content_layout);
      holder.couponImage = convertView.findViewById(R.id.coupon_img);
      holder.titleView = convertView.findViewById(R.id.coupon_title);
      holder.valueView = convertView.findViewById(R.id.coupon_value);
      holder.limitTextView = convertView.findViewById(R.id.coupon_limit_tv);

      convertView.setTag(holder);
    } else {
      holder = (SingleCouponViewHolder) convertView.getTag();
    }

    CouponModel coupon = list.get(position);
    x.image()
        .bind(holder.couponImage, toAbsoluteUrl(coupon.getPic()).replace("75x75", "140x140"));
    holder.titleView.setText(coupon.getTitle());
    holder.valueView.setText((int) coupon.getCouponcount() + "");
    holder.limitTextView.setText(priceFormat.format(coupon.getPrice()));

    holder.contentLayout.setOnClickListener(new CouponItemClickListener(list.get(position)));

    return convertView;
  }

  private void showLoadingPopup() {
    View popupView = LayoutInflater.from(context).inflate(R.layout.jump_loading, null);

    waitTextView = popupView.findViewById(R.id.wait_textview);
    waitTextView.post(loadingRunnable);
    popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    popup.setOutsideTouchable(false);

    popup.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    popupView.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(popup != null){
          popup.dismiss();
        }
        waitTextView = null;
      }
    });
  }

  // Cycles the trailing dots of the wait text every 500 ms until the text view is released
  Runnable loadingRunnable = new Runnable() {
    int index = 1;

    @Override public void run() {
      if (waitTextView != null) {
        switch (index % 3) {
          case 0:
            waitTextView.setText("获取中.");
            break;
          case 1:
            waitTextView.setText("获取中..");
            break;
          case 2:
            waitTextView.setText("获取中...");
            break;
        }
        index++;
        waitTextView.postDelayed(loadingRunnable, 500);
      }
    }
  };

  TipViewController.ChangeOverCallback changeOverCallback  = new TipViewController.ChangeOverCallback() {
    @Override public void onSuccess(Coupon couponResult, boolean isSpecial) {
      if (popup != null) {
        popup.dismiss();
      }
      if (waitTextView != null) {
        waitTextView = null;
      }
      if (couponResult != null){
        if(!TextUtils.isEmpty(couponResult.getLongurl())){
          openTaobaoPage(couponResult.getLongurl() + "&ky=AciHpe");
          return;
        }
      }
      Toast.makeText(context.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
    }
  };

  private void fetchAndOpen(final String couponID, final boolean isSpecial, final CouponModel couponModel) {
    if(TextUtils.isEmpty(couponModel.getLongurl())){
      showLoadingPopup();
      if (sharedClip == null) {
        if (FileUtils.isFileExists(ClipLoader.getJarPath(context))) {
          sharedClip = ClipLoader.loadClip(context);
          if (sharedClip != null) {
            TipViewController.getInstance(sharedClip)
              .loadingChangeForApp(couponID, isSpecial, false, changeOverCallback);
          } else {
            changeOverCallback.onSuccess(null, isSpecial);
          }
        } else {
          ClipLoader.downloadJar(context, new DLJar2SuccCallBack() {
            @Override public void onDownloadSuccess(String dex) {
              sharedClip = ClipLoader.loadClip(context);
              if (sharedClip != null) {
                TipViewController.getInstance(sharedClip)
                  .loadingChangeForApp(couponID, isSpecial, false, changeOverCallback);
              } else {
                changeOverCallback.onSuccess(null, isSpecial);
              }
            }
          });
        }
      } else {
        TipViewController.getInstance(sharedClip)
          .loadingChangeForApp(couponID, isSpecial, false, changeOverCallback);
      }
    }else{
      openTaobaoPage(couponModel.getLongurl() + "&ky=AciHpe");
    }
  }

  private String toAbsoluteUrl(String input) {
    return input.startsWith("//") ? "http:" + input : input;
  }

  private void openTaobaoPage(String url){
    if (TextUtils.isEmpty(url)) {
      Toast.makeText(context.getApplicationContext(), "url为空", Toast.LENGTH_SHORT).show();
      return;
    }
    AlibcShowParams alibcShowParams =
            new AlibcShowParams(OpenType.Native, false);
    alibcShowParams.setClientType("taobao_scheme");
    AlibcPage alibcPage = new AlibcPage(url);
    AlibcTrade.show((Activity) context, alibcPage, alibcShowParams, null, null, new AlibcTradeCallback() {
      @Override
      public void onTradeSuccess(AlibcTradeResult tradeResult) {
        LogUtils.info("电商SDK成功 ： " + tradeResult.toString());
      }

      @Override
      public void onFailure(int code, String msg) {
        LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
      }
    });
  }

  private static class SingleCouponViewHolder {

    View contentLayout;
    ImageView couponImage;
    TextView titleView;
    TextView valueView;
    TextView limitTextView;
  }

  class CouponItemClickListener implements View.OnClickListener {

    private CouponModel coupon;

    public CouponItemClickListener(CouponModel coupon) {
      this.coupon = coupon;
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.coupon_content_layout:
          fetchAndOpen(coupon.getId()+"",true, coupon);
          break;
        default:
          break;
      }
    }
  }
}
