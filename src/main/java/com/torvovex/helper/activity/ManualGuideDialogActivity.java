package com.torvovex.helper.activity;

import android.os.Bundle;
import android.view.View;

import com.app.taoquanbang.R;

/**
 * Dialog-styled guide to the manual coupon mode. With "is_guide" true it is a step of a guide and
 * closes only through its button; opened as help (false) a tap outside also closes it.
 */
public class ManualGuideDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_guide_dialog);
        boolean isGuide = getIntent().getBooleanExtra("is_guide", false);
        setFinishOnTouchOutside(!isGuide);

        findViewById(R.id.manual_guide_ok_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
