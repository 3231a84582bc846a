package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.taoquanbang.R;
import com.torvovex.helper.utils.PrefsUtil;

/**
 * Welcome page shown by LoadingActivity until LoadingActivity.WELCOME_KEY is set. The enter
 * button sets the key and goes on to MainActivity, which then shows the newbie guide.
 */
public class WelcomeV2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_v2);

        findViewById(R.id.welcome_enter_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.put(LoadingActivity.WELCOME_KEY, true);
                Intent intent = new Intent(WelcomeV2Activity.this, MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_SHOW_GUIDE, true);
                startActivity(intent);
                finish();
            }
        });
    }
}
