/*
 * Help screen that lists question rows and opens each row's article in BrowserActivity. onCreate
 * installs the toolbar as the action bar with an empty title, and its navigation icon closes the
 * screen. bindViews then registers this activity as the click listener for all nine rows, and
 * onClick picks a fixed URL and page title by the clicked view's id.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.app.taoquanbang.R;
import com.torvovex.helper.utils.StatusBarUtils;

public class HelperUserActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_helper);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default title that the action bar would take from the activity label.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
    }

    /**
     * Every id registered here needs a matching branch in onClick, or tapping that row does
     * nothing.
     */
    private void bindViews(){
        findViewById(R.id.helper_hide_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_manual_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_auto_coupon_q_rl).setOnClickListener(this);
        findViewById(R.id.helper_open_permission_q_rl).setOnClickListener(this);
        findViewById(R.id.order_encourage_gold_q_rl).setOnClickListener(this);
        findViewById(R.id.vip_grade_explain_rl).setOnClickListener(this);
        findViewById(R.id.how_to_generalize_rl).setOnClickListener(this);
        findViewById(R.id.encourage_gold_explain_rl).setOnClickListener(this);
        findViewById(R.id.rush_to_purchase_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a branch fall through with no action.
        int id=v.getId();
        if(id==R.id.helper_hide_coupon_q_rl){
            // Each branch passes a fixed article URL and a page title to BrowserActivity.start.
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/pZd8qE078DslVf7bhAIgPQ", "隐藏优惠券");
        }else if(id==R.id.helper_manual_coupon_q_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/Uq3eAkYKoIU3uuyd-2RLHw", "手动找券");
        }else if(id==R.id.helper_auto_coupon_q_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/e7c2zYV_hYw16He53Ch9IQ", "自动找券");
        }else if(id==R.id.helper_open_permission_q_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/mW9DYdwqUHmPqPuQx6TbAA", "开启权限");
        }else if(id==R.id.order_encourage_gold_q_rl){
            BrowserActivity.start(this, "https://mp.weixin.qq.com/s/RDyNncwR6Vo8mtAea_WI1w", "订单鼓励金说明");
        }else if(id==R.id.vip_grade_explain_rl){
            BrowserActivity.start(this, "https://mp.weixin.qq.com/s/u5fO6mcXm7Zc0D8v-UP0Gw", "会员等级说明");
        }else if(id==R.id.how_to_generalize_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/EMgo8KdfvQq0bABcvyCS8w", "如何推广分享赚鼓励金");
        }else if(id==R.id.encourage_gold_explain_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/Ylb5ybNJM7d7ndqwtl26lQ", "关于鼓励金的说明");
        }else if(id==R.id.rush_to_purchase_rl){
            BrowserActivity.start(this, "http://mp.weixin.qq.com/s/6NZKSqGA4NcYuk-0v4DaWg", "什么是抢购模式？");
        }
    }
}
