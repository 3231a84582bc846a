package com.torvovex.helper.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.Pair;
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
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.DeviceInfoHelper;
import com.common.cliplib.util.FileUtils;
import com.common.cliplib.util.TipViewController;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.BrandSelectionListActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.EChoicenessActiveActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.AdStaticParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.utils.FloatWindowUtils;
import com.torvovex.helper.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CouponPairAdapter extends BaseCouponAdapter<Pair<CouponModel, CouponModel>> {

  private final static DecimalFormat priceFormat = new DecimalFormat("0.00");
  private static AbstractClip sharedClip;
  private PopupWindow loadingPopup;
  private TextView waitTextView;
  private ImageOptions adImageOptions;
  private ImageOptions couponImageOptions;
  private int viewMode;
  private boolean hideAdBanner;
  private boolean useCompactLayout;

  public CouponPairAdapter(Context context, List<Pair<CouponModel, CouponModel>> datas, int viewMode,
      boolean hideAdBanner, boolean useCompactLayout) {
    super(context);
    this.list = datas;
    this.viewMode = viewMode;
    this.hideAdBanner = hideAdBanner;
    this.useCompactLayout = useCompactLayout;
    adImageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(3))
        .setLoadingDrawableId(R.drawable.image_cover)
        .setFailureDrawableId(R.drawable.image_cover)
        .setImageScaleType(ImageView.ScaleType.FIT_XY)
        .build();
    couponImageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        .setLoadingDrawableId(R.drawable.image_cover)
        .setFailureDrawableId(R.drawable.image_cover)
        .setUseMemCache(true)
        .build();
  }

  @Override public void setData(List<Pair<CouponModel, CouponModel>> datas) {
    super.setData(datas);
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    BannerCouponViewHolder holder;
    if (convertView == null) {
      holder = new BannerCouponViewHolder();
      convertView = inflater().inflate(R.layout.coupon_list_item, null);
      holder.elevenAreaLayout = convertView.findViewById(R.id.eleven_area_layout);
      holder.firstItemLayout = convertView.findViewById(R.id.coupon_list_item1);
      holder.secondItemLayout = convertView.findViewById(R.id.coupon_list_item2);
      holder.firstPicView = holder.firstItemLayout.findViewById(R.id.coupon_item_pic);
      holder.firstTitleView = holder.firstItemLayout.findViewById(R.id.coupon_item_good_title);
      holder.firstCouponPriceView = holder.firstItemLayout.findViewById(R.id.coupon_item_coupon_price);
      holder.firstPriceView = holder.firstItemLayout.findViewById(R.id.coupon_item_good_price);
      holder.firstOldPriceView = holder.firstItemLayout.findViewById(R.id.coupon_item_good_old_price);
      holder.firstOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      holder.secondPicView = holder.secondItemLayout.findViewById(R.id.coupon_item_pic);
      holder.secondTitleView = holder.secondItemLayout.findViewById(R.id.coupon_item_good_title);
      holder.secondCouponPriceView = holder.secondItemLayout.findViewById(R.id.coupon_item_coupon_price);
      holder.secondPriceView = holder.secondItemLayout.findViewById(R.id.coupon_item_good_price);
      holder.secondOldPriceView = holder.secondItemLayout.findViewById(R.id.coupon_item_good_old_price);
      holder.secondOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      holder.elevenAdImage = convertView.findViewById(R.id.eleven_img);
      holder.ninePieceImage = convertView.findViewById(R.id.nine_piece_img);
      holder.twentyPieceImage = convertView.findViewById(R.id.twenty_piece_img);
      holder.specialPriceImage = convertView.findViewById(R.id.special_price_img);
      convertView.setTag(holder);
    } else {
      holder = (BannerCouponViewHolder) convertView.getTag();
    }

    if (viewMode == 11 && position == 0 && !hideAdBanner) {
      holder.elevenAreaLayout.setVisibility(View.VISIBLE);
    } else {
      holder.elevenAreaLayout.setVisibility(View.GONE);
    }

    final CouponModel first = list.get(position).first;
    final CouponModel second = list.get(position).second;

    CouponClickListener couponClickListener = new CouponClickListener(list.get(position));

    if (TorvoVexApp.adCache.size() == 0 || TorvoVexApp.adCache.get(3) == null) {
      holder.elevenAdImage.setVisibility(View.GONE);
    } else {
      holder.elevenAdImage.setVisibility(View.VISIBLE);
      AdModel adModel = TorvoVexApp.adCache.get(3).get(0);
      x.image().bind(holder.elevenAdImage, adModel.getImage(), adImageOptions);
      if (holder.elevenAreaLayout.getVisibility() == View.VISIBLE) {
        reportAdMotion(context, adModel.getId(), 1);
      }
      couponClickListener.setAd(adModel);
    }

    holder.elevenAdImage.setOnClickListener(couponClickListener);

    holder.ninePieceImage.setOnClickListener(couponClickListener);
    holder.twentyPieceImage.setOnClickListener(couponClickListener);
    holder.specialPriceImage.setOnClickListener(couponClickListener);

    x.image().bind(holder.firstPicView, FloatWindowUtils.resizeImageUrl(first.getPic(), "260x260", "260", ""),
        couponImageOptions);
    holder.firstTitleView.setText(first.getTitle());
    holder.firstCouponPriceView.setText(String.format(context.getString(R.string.coupon_price), first.getCouponcount()));
    holder.firstPriceView.setText(priceFormat.format(first.getPrice()));
    holder.firstOldPriceView.setText("￥" + priceFormat.format(first.getOldprice()));
    holder.firstItemLayout.setOnClickListener(couponClickListener);

    if (second != null) {
      holder.secondItemLayout.setVisibility(View.VISIBLE);
      x.image().bind(holder.secondPicView,FloatWindowUtils.resizeImageUrl(second.getPic(), "260x260", "260", ""),
          couponImageOptions);
      holder.secondTitleView.setText(second.getTitle());
      holder.secondCouponPriceView.setText(String.format(context.getString(R.string.coupon_price), second.getCouponcount()));
      holder.secondPriceView.setText(priceFormat.format(second.getPrice()));
      holder.secondOldPriceView.setText("￥" + priceFormat.format(second.getOldprice()));
      holder.secondItemLayout.setOnClickListener(couponClickListener);
    } else {
      holder.secondItemLayout.setVisibility(View.INVISIBLE);
      holder.secondItemLayout.setOnClickListener(null);
    }

    return convertView;
  }

  private String toAbsoluteUrl(String input) {
    return input.startsWith("//") ? "http:" + input : input;
  }

  public static void reportAdMotion(Context context, String id, int motion) {
    AdStaticParams staticParams = new AdStaticParams("http://backend.coupon-app.example/api.php");
    staticParams.setAction("notifyAdwords");
    staticParams.setId(id);
    staticParams.setUid(DeviceInfoHelper.getInstance(context).getUid());
    staticParams.setMotion(motion);
    x.http().post(staticParams, new SimpleCallback<EncryptCommonResponse>() {
      @Override public void onSuccess(EncryptCommonResponse result) {
        logAdResponse(result);
      }

      private void logAdResponse(EncryptCommonResponse respond) {
        if (respond == null) {
          LogUtils.info("AdStatic", "respond == null");
        } else {
          LogUtils.info("AdStatic : " + respond.isSuccess() + " ; " + respond.getMsg());
        }
      }
    });
  }

  class CouponClickListener implements View.OnClickListener {

    private Pair<CouponModel, CouponModel> couponss;
    private AdModel adModel;

    public CouponClickListener(Pair<CouponModel, CouponModel> couponss) {
      this.couponss = couponss;
    }

    public void setAd(AdModel adModel) {
      this.adModel = adModel;
    }

    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.coupon_list_item1:
          Intent it1 = new Intent(context, CouponsDetailActivity.class);
          it1.putExtra("title", "商品情报");
          it1.putExtra("CouponModel", couponss.first);
          context.startActivity(it1);
          break;
        case R.id.coupon_list_item2:
          Intent it2 = new Intent(context, CouponsDetailActivity.class);
          it2.putExtra("title", "商品情报");
          it2.putExtra("CouponModel", couponss.second);
          context.startActivity(it2);
          break;
        case R.id.eleven_img:
          if (adModel == null) {
            Toast.makeText(context, "请稍后再试...", Toast.LENGTH_LONG).show();
          } else {
            MobclickAgent.onEvent(context, "banner_click", "ad");
            reportAdMotion(context, adModel.getId(), 2);
            Intent brandIntent = new Intent(context, BrandSelectionListActivity.class);
            context.startActivity(brandIntent);
          }
          break;
        case R.id.nine_piece_img:
          MobclickAgent.onEvent(context, "banner_click", "9.9");
          openChoicenessActivity("9k9", "九块九");
          break;
        case R.id.twenty_piece_img:
          MobclickAgent.onEvent(context, "banner_click", "19.9");
          openChoicenessActivity("19k9", "二十块封顶");
          break;
        case R.id.special_price_img:
          MobclickAgent.onEvent(context, "banner_click", "5z");
          openChoicenessActivity("5z", "5折券");
          break;
        default:
          break;
      }
    }
  }

  TipViewController.ChangeOverCallback changeOverCallback  = new TipViewController.ChangeOverCallback() {
    @Override public void onSuccess(Coupon couponResult, boolean isSpecial) {
      if (loadingPopup != null) {
        loadingPopup.dismiss();
      }
      if (waitTextView != null) {
        waitTextView = null;
      }
      if (couponResult != null){
        LogUtils.info("requestTwo onSuccess coupon.getLongurl " + couponResult.getLongurl());
        if(!TextUtils.isEmpty(couponResult.getLongurl())){
          openTaobaoPage(couponResult.getLongurl() + "&ky=AciHpe");
          return;
        }
      }
      Toast.makeText(context.getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
    }

  };

  private void showLoadingPopup() {
    View popupView = LayoutInflater.from(context).inflate(R.layout.jump_loading, null);

    waitTextView = popupView.findViewById(R.id.wait_textview);
    waitTextView.post(loadingRunnable);
    loadingPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    loadingPopup.setOutsideTouchable(false);

    loadingPopup.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    popupView.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(loadingPopup != null){
          loadingPopup.dismiss();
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

  private void openChoicenessActivity(String label, String title) {
    Intent selection_intent = new Intent(context, EChoicenessActiveActivity.class);
    selection_intent.putExtra("label", label);
    selection_intent.putExtra("title", title);
    context.startActivity(selection_intent);
  }

  private void openTaobaoPage(String url) {
    if (TextUtils.isEmpty(url)) {
      Toast.makeText(context.getApplicationContext(), "url为空", Toast.LENGTH_SHORT).show();
      return;
    }
    AlibcShowParams alibcShowParams =
        new AlibcShowParams(OpenType.Native, false);
    alibcShowParams.setClientType("taobao_scheme");
    AlibcPage alibcPage = new AlibcPage(url);
    AlibcTrade.show((Activity)context, alibcPage, alibcShowParams, null, null, new AlibcTradeCallback() {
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

  private static class BannerCouponViewHolder {

    View elevenAreaLayout;
    View firstItemLayout;
    ImageView firstPicView;
    TextView firstTitleView;
    TextView firstCouponPriceView;
    TextView firstPriceView;
    TextView firstOldPriceView;
    View secondItemLayout;
    ImageView secondPicView;
    TextView secondTitleView;
    TextView secondCouponPriceView;
    TextView secondPriceView;
    TextView secondOldPriceView;
    ImageView elevenAdImage;
    View ninePieceImage;
    View twentyPieceImage;
    View specialPriceImage;
  }
}
