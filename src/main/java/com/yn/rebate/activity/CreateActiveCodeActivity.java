/*
 * Builds a shareable card showing the user's circular avatar, name, explanatory text and a QR code
 * image loaded from the "qrcode_img" preference. The tip text and activeCode come from
 * RebateDatabase binding field 1. The QR image is bound 250 ms after onCreate through the handler.
 * When it loads, showQrImage reveals it; when it fails or no URL is stored, an error text replaces
 * it. Long-pressing the card saves it to a file through ImageSaver. The share button sends either
 * the already-saved file at the path in binding field 2 or a fresh bitmap of the card to
 * ShareHelper.
 */
package com.yn.rebate.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.yn.rebate.channel.ImageSaver;
import com.yn.rebate.database.RebateDatabase;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ShareHelper;
import com.torvovex.helper.utils.PrefsUtil;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Description:生成激活码
 */
public class CreateActiveCodeActivity extends BaseActivity implements View.OnClickListener {
	private TextView createInfoText; //提示文本
	private TextView adapterInfoText;
	private ImageView accountIcon;
	private TextView accountNameText;
	private TextView accountExplainText;
	private ImageView qrImageView;
	private TextView errorText; //二维码加载失败提示

	private String activeCode;
	private RelativeLayout shareLayout;
	private ShareHelper shareHelper; //分享工具类

	/**
	 * Built in onCreate with FIT_XY, so the QR image is stretched to fill the ImageView bounds.
	 */
	private ImageOptions qrOptions;

	/**
	 * Created during construction with no looper argument, so posted runnables run on the thread
	 * that created the activity.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_create_active_code);
		qrOptions =
				new ImageOptions.Builder()
						.setImageScaleType(ImageView.ScaleType.
								FIT_XY).build();
		StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.percent_black);
		shareHelper = new ShareHelper(this);
		//扫码下载提示
		createInfoText = findViewById(R.id.create_generalize_code_info);
		//提示文本
		adapterInfoText = findViewById(R.id.adapter_android_info);
		// The tip is shown only when binding field 1 is non-empty. Otherwise it is made INVISIBLE,
		// which keeps its layout space.
		if (!TextUtils.isEmpty(RebateDatabase.getInstance().getBindingField(1))) {
			String tipString = getResources().getString(R.string.active_code_tip);
			adapterInfoText.setText(String.format(tipString, RebateDatabase.getInstance().getBindingField(1)));
		} else {
			adapterInfoText.setVisibility(View.INVISIBLE);
		}
		accountIcon = findViewById(R.id.account_icon);
		accountNameText = findViewById(R.id.account_name);
		accountExplainText = findViewById(R.id.account_name_explain);

		// The avatar URL defaults to an empty string when the preference is missing.
		x.image().bind(accountIcon, PrefsUtil.getString("wechat_iconurl", ""),
				new ImageOptions.Builder().setCircular(true)
						.build());
		accountNameText.setText(PrefsUtil.getString("wechat_name", ""));
		String strExplain = getString(R.string.generalize_user_name);
		accountExplainText.setText(String.format(strExplain, getString(R.string.app_name)));
		qrImageView = findViewById(R.id.create_generalize_app_url);
		errorText = findViewById(R.id.create_generalize_error_txt);
		// The preference read and image bind are deferred by 250 ms after onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String qrUrl = PrefsUtil.getString("qrcode_img", "");
				// No stored URL is treated like a load failure: the error text is shown and the
				// image view removed from layout.
				if (TextUtils.isEmpty(qrUrl)) {
					errorText.setVisibility(View.VISIBLE);
					qrImageView.setVisibility(View.GONE);
				} else {
					x.image().bind(qrImageView, qrUrl, qrOptions, new SimpleCallback() {
						@Override
						public void onSuccess(Object result) {
							showQrImage((Drawable) result);
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							errorText.setVisibility(View.VISIBLE);
							qrImageView.setVisibility(View.GONE);
						}
					});
				}
			}
		}, 250);
		findViewById(R.id.share_bt).setOnClickListener(this);
		findViewById(R.id.close_bt).setOnClickListener(this);
		activeCode = RebateDatabase.getInstance().getBindingField(1);
		shareLayout = findViewById(R.id.share_img_layout);
		//显示“扫码下载”加应用名
		TextView textView = findViewById(R.id.tv1);
		textView.setText("扫码下载" + getString(R.string.app_name));

		//扫码下载提示
		createInfoText.setText(String.format(getString(R.string.create_generalize_code_tv), getString(R.string.app_name)));
		shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (ImageSaver.isShareImageSaved()) {
					Toast.makeText(CreateActiveCodeActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(ImageSaver.saveViewToFile(CreateActiveCodeActivity.this, shareLayout))) {
					Toast.makeText(CreateActiveCodeActivity.this, "图片保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CreateActiveCodeActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_bt:
				finish();
				break;
			case R.id.share_bt:
				Bitmap bitmap = null;
				// Once the image has been saved, sharing decodes the file at the path from binding
				// field 2; otherwise the card layout is rendered to a bitmap.
				if (ImageSaver.isShareImageSaved()) {
					bitmap = BitmapFactory.decodeFile(RebateDatabase.getInstance().getBindingField(2));
				} else {
					bitmap = ImageSaver.createViewBitmap(shareLayout);
				}
				shareHelper.shareBitmap(bitmap);
				break;
			default:
				break;
		}
	}

	/**
	 * 二维码加载成功后显示图片
	 */
	private void showQrImage(Drawable d) {
		// The drawable argument is unused because the bind call already set the image; this only
		// swaps which of the two views is visible.
		errorText.setVisibility(View.GONE);
		qrImageView.setVisibility(View.VISIBLE);
	}
}
