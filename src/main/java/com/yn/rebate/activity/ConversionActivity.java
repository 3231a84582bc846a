/*
 * Provides an exchange screen where the user enters a number, and tapping the button shows a
 * full-screen popup with a result decided locally, without any network call. The input "0"
 * produces a failure title with the description hidden. Any other text produces a success title
 * and is inserted into a formatted description. Confirming the popup clears the input and
 * dismisses it.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.StatusBarUtils;

/**
 * Description:兑换
 */
public class ConversionActivity extends BaseActivity {
	private EditText numberInput;
	private TextView moneyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion);
		// Colors the status bar to match the toolbar color resource.
		StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.color_ff5548);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The title is blanked so the toolbar shows only its navigation icon, which closes the
		// screen.
		getSupportActionBar().setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindViews();
	}

	private void bindViews() {
		numberInput = findViewById(R.id.conversion_number);
		moneyText = findViewById(R.id.conversion_money_tv);
		findViewById(R.id.conversion_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not validated, so an empty field still reaches showResult.
				String number = numberInput.getText().toString();
				//模拟兑换弹出框
				showResult(number);
			}
		});
	}

	private void showResult(String number) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_conversion, null, false);
		TextView titleText = contentView.findViewById(R.id.conversion_title);
		TextView descText = contentView.findViewById(R.id.conversion_desc);

		// The comparison is an exact string match: "0" fails, but "00" or "" take the success
		// branch.
		if (number.equals("0")) {
			titleText.setText("兑换失败");
			descText.setVisibility(View.INVISIBLE);
		} else {
			titleText.setText("兑换成功");
			// The raw input string fills the placeholder of the conversion_desc_string resource,
			// for example "5" is inserted as-is.
			String desc = String.format(getResources().getString(R.string.conversion_desc_string), number);
			descText.setText(desc);
			descText.setVisibility(View.VISIBLE);
		}

		// A new popup is created on every click, sized to fill the window, with a color resource
		// as its background behind the content.
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Touches outside the popup do not dismiss it, so the sure button is the way to close it.
		popup.setOutsideTouchable(false);
		popup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
		View parent = getWindow().getDecorView();
		// The popup is anchored to the window's decor view and centered.
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		View sureBt = contentView.findViewById(R.id.sure_bt);
		sureBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清空输入框中的内容
				numberInput.setText("");
				popup.dismiss();
			}
		});
	}
}
