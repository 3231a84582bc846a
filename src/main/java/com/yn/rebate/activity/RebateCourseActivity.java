package com.yn.rebate.activity;

import android.os.Bundle;
import android.view.View;

import com.app.taoquanbang.R;
import com.torvovex.helper.activity.BaseActivity;

/**
 * The rebate course: a page of steps that explain how a purchase earns a rebate.
 */
public class RebateCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate_course);

        findViewById(R.id.rebate_course_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
