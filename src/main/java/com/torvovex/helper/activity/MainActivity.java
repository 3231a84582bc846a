/*
 * Hosts the main screen: a ViewPager of three fragments whose tab labels are recoloured on every
 * page change, two tabs with new-dots that launch other screens, and a row of buttons leading to
 * the login, order, promotion, code and flash-sale screens. The order count and bonus passed to
 * two of those screens come from a user-info request made in every onResume. Each onResume first
 * clears both, so they stay null until a successful reply arrives, and for good when nobody is
 * signed in. Sign-in state is read from the wechat_id preference. A successful login result, or
 * the next resume, refreshes the login button's label.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.yn.rebate.activity.ActiveCodeDialogActivity;
import com.yn.rebate.activity.ConversionActivity;
import com.yn.rebate.activity.CreateActiveCodeActivity;
import com.yn.rebate.activity.GeneralizeActivity;
import com.yn.rebate.activity.OrderActivity;
import com.yn.rebate.fragment.IncomeRankFragment;
import com.yn.rebate.network.data.UserInfo;
import com.yn.rebate.network.http.UserResponseParams;
import com.torvovex.helper.coupon.CategorySelectFragment;
import com.torvovex.helper.coupon.FunctionFragment;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The main screen: a pager with the function, category and income-ranking pages and a tab bar
 * for them, two tab entries that open the "eleven" and "choiceness" screens, and a menu row that
 * opens the account and rebate screens.
 */
public class MainActivity extends BaseActivity {

    /**
     * Lets onActivityResult tell the login screen's result apart from the others BaseActivity
     * passes on.
     */
    private static final int REQUEST_LOGIN = 1;
    /** Set by the welcome page: the home tab's newbie mask guide shows once on the way in. */
    public static final String EXTRA_SHOW_GUIDE = "show_guide";

    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Indexed like fragments (0 function, 1 category, 2 income rank), and selectTab relies on that
     * match.
     */
    private TextView[] pageTabs;
    private View elevenDot;
    private View choicenessDot;
    private Button loginButton;
    /** The signed-in user's order count and bonus, null until the server has answered. */
    private String orderNum;
    private String orderPrice;

    /**
     * Starts the screen without EXTRA_SHOW_GUIDE, so the newbie guide does not show.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The order here fixes the page indices. The tab handlers cast fragments.get(0) and
        // fragments.get(1) to their concrete types, so reordering the list breaks those casts.
        fragments = new ArrayList<>();
        fragments.add(FunctionFragment.newInstance());
        fragments.add(CategorySelectFragment.newInstance());
        fragments.add(new IncomeRankFragment());

        viewPager = findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Keeps the tab colours in step when the user swipes, not only when a tab is tapped.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        pageTabs = new TextView[] {
                findViewById(R.id.main_tab_function),
                findViewById(R.id.main_tab_category),
                findViewById(R.id.main_tab_income)
        };
        for (int i = 0; i < pageTabs.length; i++) {
            // A final copy, so each listener captures its own index rather than the loop variable.
            final int position = i;
            pageTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the category tab while it shows reloads the category on screen.
                    if (position == 1 && viewPager.getCurrentItem() == 1) {
                        ((CategorySelectFragment) fragments.get(1)).refreshCurrentFragment();
                    }
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Colours the first tab at start-up, because the page listener fires only on a change.
        selectTab(0);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE, false)) {
            // Posted, so that the home tab's views exist when the mask looks for its targets.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    ((FunctionFragment) fragments.get(0)).showMaskView();
                }
            });
        }

        // The new-dots show until the tab is clicked; TorvoVexApp clears both flags at each start.
        elevenDot = findViewById(R.id.main_eleven_dot);
        choicenessDot = findViewById(R.id.main_choiceness_dot);
        // A missing preference reads as false, so each dot shows until its tab has been tapped
        // once.
        elevenDot.setVisibility(PrefsUtil.getBoolean("is_eleven_tab_click", false) ? View.GONE : View.VISIBLE);
        choicenessDot.setVisibility(PrefsUtil.getBoolean("is_choiceness_tab_click", false) ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_tab_eleven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before launching, so the dot stays hidden when this screen is created
                // again.
                PrefsUtil.put("is_eleven_tab_click", true);
                elevenDot.setVisibility(View.GONE);
                startActivity(new Intent(MainActivity.this, ElevenCouponActivity.class));
            }
        });
        findViewById(R.id.main_tab_choiceness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.put("is_choiceness_tab_click", true);
                choicenessDot.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, EChoicenessActiveActivity.class);
                intent.putExtra(EChoicenessActiveActivity.LABEL_KEY, "");
                intent.putExtra(EChoicenessActiveActivity.TITLE_KEY, getString(R.string.screens_tab_choiceness));
                startActivity(intent);
            }
        });

        loginButton = findViewById(R.id.main_login_bt);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result tagged REQUEST_LOGIN, which onActivityResult checks for.
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });
        findViewById(R.id.main_order_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OrderActivity.class);
                // orderNum and orderPrice are null while no successful user-info reply has
                // arrived, and the extras then carry null.
                intent.putExtra(OrderActivity.orderNumKey, orderNum);
                intent.putExtra(OrderActivity.orderPriceKey, orderPrice);
                startActivity(intent);
            }
        });
        findViewById(R.id.main_generalize_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, GeneralizeActivity.class);
                intent.putExtra(GeneralizeActivity.EXTRA_ORDER_NUM, orderNum);
                intent.putExtra(GeneralizeActivity.EXTRA_ORDER_PRICE, orderPrice);
                startActivity(intent);
            }
        });
        findViewById(R.id.main_create_code_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateActiveCodeActivity.class));
            }
        });
        findViewById(R.id.main_active_code_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ActiveCodeDialogActivity.class));
            }
        });
        findViewById(R.id.main_conversion_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ConversionActivity.class));
            }
        });
        findViewById(R.id.main_panic_buying_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanicBuyingActivity.launch(MainActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a sign-in recorded in the preferences meanwhile
        // shows on the button.
        refreshLoginButton();
        requestUserInfo();
    }

    /**
     * While a user is signed in, asks the server for the user's info (User/getuser) as
     * OrderActivity does, keeps what the other screens read of it, and the order count and bonus
     * for the order screen and the promotion centre.
     */
    private void requestUserInfo() {
        // Cleared first, so values from an earlier reply or user are not passed on while a new
        // request is pending or after the wechat_id preference is cleared.
        orderNum = null;
        orderPrice = null;
        String wechatId = PrefsUtil.getString("wechat_id", "");
        // Nobody is signed in: no request is sent and both fields stay null.
        if (TextUtils.isEmpty(wechatId)) {
            return;
        }
        RbCommonParams params = new RbCommonParams("http://api.rebate.example/api.php/User/getuser");
        params.setAccount(wechatId);
        ChannelUtil.addChannel(params);
        x.http().post(params, new SimpleCallback<UserResponseParams>() {
            @Override
            public void onSuccess(UserResponseParams response) {
                UserInfo userInfo = response.getData();
                // Needs both the state flag and a non-null data object; otherwise both fields keep
                // the null set above.
                if (response.isState() && userInfo != null) {
                    OrderActivity.saveUserInfo(userInfo);
                    // Concatenating with the empty string turns the count into text; for example,
                    // 12 becomes "12".
                    orderNum = "" + userInfo.getOrdernum();
                    // Divides the bonus by 100 in floating point, so 1234 becomes "12.34" and 500
                    // becomes "5.0".
                    orderPrice = "" + userInfo.getGeneralprice() / 100F;
                }
            }
        });
    }

    /**
     * Colours the tab at position as selected and every other tab as normal.
     */
    private void selectTab(int position) {
        for (int i = 0; i < pageTabs.length; i++) {
            pageTabs[i].setTextColor(getResources().getColor(
                    i == position ? R.color.screens_tab_selected : R.color.screens_tab_normal));
        }
    }

    /**
     * Shows the WeChat name once logged in (pref wechat_id set by LoginActivity).
     */
    private void refreshLoginButton() {
        // The same sign-in test as in requestUserInfo: a missing or empty wechat_id means signed
        // out.
        if (TextUtils.isEmpty(PrefsUtil.getString("wechat_id", ""))) {
            loginButton.setText(R.string.screens_login);
        } else {
            String name = PrefsUtil.getString("wechat_name", "");
            // Falls back to a generic signed-in label when no name is stored.
            loginButton.setText(TextUtils.isEmpty(name) ? getString(R.string.screens_logged_in) : name);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BaseActivity hands the result on to UMShareAPI.
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back without an intent are ignored here.
        if (requestCode == REQUEST_LOGIN && data != null) {
            // A missing type reads as 2, so a result without it is handled as a failure.
            int type = data.getIntExtra("type", 2);
            LogUtils.log("login result type " + type);
            // 1 = logged in; 2 = failed or cancelled, which LoginActivity has already shown.
            if (type == 1) {
                refreshLoginButton();
            }
        }
    }

    /**
     * Serves the pre-built fragments by index. The count follows the list, which holds three.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
