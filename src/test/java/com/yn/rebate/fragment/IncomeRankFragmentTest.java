/*
 * Checks the income ranking on the main screen's income tab. It has four rows ordered by
 * yesterday's income, with medal backgrounds in place of numbers for the top three. A later load
 * must replace the rows. The second test runs against its own BackendServer, because binding a
 * code changes server data, and it restores afterwards the proxy and key system properties it
 * saved.
 */
package com.yn.rebate.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.activity.ActiveCodeDialogActivity;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IncomeRankFragmentTest extends AppTestCase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Rows are taken by child index, which counts the list's laid-out rows from the first one on
     * screen.
     */
    private static void assertRow(ListView list, int position, String rank, String name, String money) {
        View row = list.getChildAt(position);
        assertEquals(rank, text(row, R.id.number));
        assertEquals(name, text(row, R.id.name));
        // The amount is wrapped in a fixed prefix and suffix.
        assertEquals("昨日收益 " + money + " 元", text(row, R.id.money));
    }

    /** The ranking list once MainActivity's page 2 has been created. */
    private static ListView rankList(MainActivity main) {
        // Null until the income fragment's view exists, hence the null checks in the waits.
        return (ListView) main.findViewById(R.id.encourage_list_layout);
    }

    @Test
    public void mainPageTwoRanksYesterdaysIncomeWithMedalsForTheTopThree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_income).performClick();
        // The list fills asynchronously; four children means every row is in.
        waitUntil("the ranking", () -> rankList(main) != null && rankList(main).getChildCount() == 4);
        ListView list = rankList(main);

        // The top three rows leave the number text empty, while row four shows 4.
        assertRow(list, 0, "", "老王", "31.0");
        assertRow(list, 1, "", "小爱", "21.6");
        assertRow(list, 2, "", "阿杰", "21.5");
        assertRow(list, 3, "4", "糖糖", "14.8");
        int[] medals = {R.drawable.gold, R.drawable.silver, R.drawable.copper};
        for (int i = 0; i < 3; i++) {
            View rank = list.getChildAt(i).findViewById(R.id.number);
            // getCreatedFromResId tells which drawable the background came from: gold, silver and
            // copper for places 1 to 3.
            assertEquals(medals[i], shadowOf(rank.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void aLaterRankingReplacesTheFirst() throws Exception {
        // A backend of this test's own, as the binding below changes the ranking for good.
        Map<String, String> settings = new HashMap<>();
        // The current proxy and public-key properties are saved, so the finally block can set them
        // back after this test's own server has run.
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "backend.publicKey"}) {
            settings.put(key, System.getProperty(key));
        }
        BackendServer backend = BackendServer.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_income).performClick();
            waitUntil("the first ranking", () -> rankList(main) != null && rankList(main).getChildCount() == 4);
            ListView list = rankList(main);
            assertRow(list, 0, "", "老王", "31.0");

            // 小爱 enters 老王's code; 老王 now earns a share of 小爱's orders of yesterday.
            PrefsUtil.put("wechat_id", "wx_demo_001");
            main.findViewById(R.id.main_active_code_bt).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            ActiveCodeDialogActivity dialog =
                    Robolectric.buildActivity(ActiveCodeDialogActivity.class, intent).setup().get();
            ((EditText) dialog.findViewById(R.id.active_code_input_tv)).setText("TQB1004");
            dialog.findViewById(R.id.sure_bt).performClick();
            // The dialog finishes itself once the binding succeeds, so isFinishing is the signal
            // to go on.
            waitUntil("the binding", dialog::isFinishing);

            // As each time the page's view is made anew (onActivityCreated).
            for (Fragment page : main.getSupportFragmentManager().getFragments()) {
                if (page instanceof IncomeRankFragment) {
                    ((IncomeRankFragment) page).loadIncomeRank();
                }
            }
            // Still four rows, but the top amount has moved from 31.0 to 34.46.
            waitUntil("the new ranking", () -> list.getChildCount() == 4
                    && text(list.getChildAt(0), R.id.money).equals("昨日收益 34.46 元"));
        } finally {
            // Runs even when an assertion fails, so later tests get the shared backend settings
            // back.
            backend.stop();
            for (Map.Entry<String, String> setting : settings.entrySet()) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
    }
}
