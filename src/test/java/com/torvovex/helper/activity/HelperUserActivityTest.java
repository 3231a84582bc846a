/*
 * Checks that each help row opens the browser screen with its own title and an article URL no
 * other row uses. The help screen is built from the intent the settings screen's question row
 * starts. Row ids and expected titles are paired by index in two parallel arrays.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelperUserActivityTest extends AppTestCase {

    @Test
    public void eachRowOpensItsArticleInTheBrowser() {
        FunctionSettingActivity settings = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        settings.findViewById(R.id.funsetting_question_click_rl).performClick();
        Intent helpIntent = shadowOf(settings).getNextStartedActivity();
        HelperUserActivity help = Robolectric.buildActivity(HelperUserActivity.class, helpIntent).setup().get();

        // The two arrays must stay the same length and order, since titles[i] is the title
        // expected from rows[i].
        int[] rows = {R.id.helper_hide_coupon_q_rl, R.id.helper_manual_coupon_q_rl, R.id.helper_auto_coupon_q_rl,
                R.id.helper_open_permission_q_rl, R.id.order_encourage_gold_q_rl, R.id.vip_grade_explain_rl,
                R.id.how_to_generalize_rl, R.id.encourage_gold_explain_rl, R.id.rush_to_purchase_rl};
        String[] titles = {"隐藏优惠券", "手动找券", "自动找券", "开启权限", "订单鼓励金说明", "会员等级说明",
                "如何推广分享赚鼓励金", "关于鼓励金的说明", "什么是抢购模式？"};
        Set<String> articles = new HashSet<>();
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent article = shadowOf(help).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
            assertEquals(titles[i], article.getStringExtra(BrowserActivity.EXTRA_TITLE));
            // HashSet.add returns false for a repeat, so any two rows that share a URL fail here.
            assertTrue(articles.add(article.getStringExtra(BrowserActivity.EXTRA_REQUEST_URL)));
        }
    }
}
