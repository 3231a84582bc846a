/*
 * Shows a dialog-styled screen where the user types an activation code, posts it with the stored
 * "wechat_id" to a bind endpoint, and on a successful response stores the code locally and closes.
 * Tapping the confirm button checks for empty input, then calls submitActiveCode, which shows a
 * progress dialog and posts the request. The callback dismisses the progress dialog and then calls
 * either saveActiveCode or shows a toast. GlobalState.activeCodeDialogShowing is shared with other
 * code: it is set true in onCreate and onRestart and cleared in onStop, which also records the
 * close time.
 */
package com.yn.rebate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.GsonHolder;
import com.common.cliplib.util.ChannelUtil;
import com.yn.rebate.channel.GlobalState;
import com.yn.rebate.database.RebateDatabase;
import com.yn.rebate.network.http.BindSuperiorParams;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.x;

/**
 * Description:输入激活码的弹窗界面
 */
public class ActiveCodeDialogActivity extends BaseActivity implements View.OnClickListener {
	private EditText codeInput;
	/**
	 * Created lazily by showProgress and reused afterwards, so its message is whatever the first
	 * call passed in.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taps outside the dialog window do not close it, so the close button or back navigation
		// are the ways out.
		setFinishOnTouchOutside(false);
		//标记激活码弹窗正在显示
		GlobalState.activeCodeDialogShowing = true;
		// The theme is set before setContentView so that the inflated layout picks it up.
		setTheme(R.style.ManualGuideTheme);
		setContentView(R.layout.activity_active_code_dialog);
		codeInput = findViewById(R.id.active_code_input_tv);
		//清空一下
		codeInput.setText("");
		findViewById(R.id.sure_bt).setOnClickListener(this);
		findViewById(R.id.close_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure_bt:
				//处理点击的动作
				String active = codeInput.getText().toString();
				// Only a zero-length string is rejected here; input made only of spaces is still
				// sent to the server.
				if (TextUtils.isEmpty(active)) {
					Toast.makeText(getApplicationContext(), "请输入正确的激活码", Toast.LENGTH_SHORT).show();
				} else {
					submitActiveCode(active);
				}
				break;
			case R.id.close_bt:
				// finish leads to onStop, which clears the showing flag and stamps the close time.
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.log("active code activity onPause ");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shown again after being sent to the background.
		GlobalState.activeCodeDialogShowing = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.log("active code activity onStop ");
		//记录弹窗关闭的时间
		GlobalState.activeCodeDialogShowing = false;
		GlobalState.activeCodeDialogCloseTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.log("active code activity onDestroy ");
	}

	/**
	 * Stores the code under the current "wechat_id" preference, which is an empty string if none
	 * is stored. It then finishes, so it must run only after the server accepted the code.
	 */
	public void saveActiveCode(String active) {
		RebateDatabase.getInstance().saveActiveCode(PrefsUtil.getString("wechat_id", ""), active);
		Toast.makeText(getApplicationContext(), "输入成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void showProgress(String msg) {
		// The dialog is built only once; later calls just show it again without changing the
		// message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void submitActiveCode(final String active) {
		BindSuperiorParams params = new BindSuperiorParams("https://api.rebate.example/api.php/User/bindsuperior");
		// Uses the platform's default SSL socket factory for the HTTPS request.
		params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
		params.setClientweixinnumber(PrefsUtil.getString("wechat_id", ""));
		params.setCode(active);
		// The progress dialog is shown before the asynchronous post, and both callback paths
		// dismiss it.
		showProgress("正在上传...");
		ChannelUtil.addChannel(params);
		x.http().post(params, new SimpleCallback<RbCommonResponse>() {
			@Override
			public void onSuccess(RbCommonResponse result) {
				onBindResult(result);
			}

			// This is a plain helper inside the anonymous callback, not an override; onSuccess
			// forwards to it.
			public void onBindResult(RbCommonResponse result) {
				LogUtils.log("pushActiveCode result " + GsonHolder.getGson().toJson(result));

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// If isState() is true, the code is saved and the screen closes. If it is false,
				// the server's message is toasted and the dialog stays open so the user can retry.
				if (result.isState()) {
					saveActiveCode(active);
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.log("pushActiveCode onError " + ex);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常，请确认连接后重新输入", Toast.LENGTH_SHORT).show();
			}

		});
	}
}
