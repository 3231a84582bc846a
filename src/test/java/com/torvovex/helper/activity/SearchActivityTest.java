/*
 * Tests the search screen as SearchActivity.launch opens it. It covers stored history and hot
 * words, and a search that lists its coupons and moves the word to the front of history. It also
 * covers an empty search being refused and history being cleared. History is one preference string
 * of words joined by underscores, newest first.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.torvovex.helper.CouponScreenCase;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.view.TagContainerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends CouponScreenCase {

    /**
     * Builds the screen from the intent that SearchActivity.launch starts from a plain host
     * activity, so the extras are exactly those that callers pass. The third and fourth arguments
     * stay fixed at 0 and null.
     */
    private static SearchActivity launch(boolean isEleven, int dstate, boolean cards) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.launch(from, isEleven, 0, null, dstate, cards);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * A search runs from the button with id search_cancel, using whatever text the field holds,
     * including an empty one.
     */
    private static void search(SearchActivity search, String word) {
        ((EditText) search.findViewById(R.id.search_et)).setText(word);
        search.findViewById(R.id.search_cancel).performClick();
    }

    @Test
    public void historyAndHotWordsShowAndASearchListsItsCoupons() throws Exception {
        // Two history entries, stored joined by an underscore.
        PrefsUtil.put("search_history_data", (Object) "T恤_坚果");
        // as the category tab's search button opens it
        SearchActivity search = launch(true, 1, true);
        TagContainerLayout history = (TagContainerLayout) search.findViewById(R.id.tag_history);
        TagContainerLayout hot = (TagContainerLayout) search.findViewById(R.id.tag_hot);
        assertEquals("[T恤, 坚果]", history.getTags().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_history).getVisibility());
        waitUntil("hot words", () -> hot.getVisibility() == View.VISIBLE);
        assertEquals(10, hot.getTags().size());

        search(search, "面膜");
        // Searching hides the panel of history and hot words.
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_word).getVisibility());
        ListView results = shownList(search, "面膜");
        assertEquals(1, rows(results));
        // With card view on, each row holds a pair of cards, so the title is read inside the first
        // card.
        assertEquals("补水保湿面膜20片", text(row(results, 0).findViewById(R.id.coupon_list_item1), R.id.coupon_item_good_title));
        // The new word goes to the front of the stored history and of the shown tags.
        assertEquals("面膜_T恤_坚果", PrefsUtil.getString("search_history_data", ""));
        assertEquals("[面膜, T恤, 坚果]", history.getTags().toString());
    }

    @Test
    public void emptySearchIsRefusedRepeatsMoveFirstAndHistoryClears() throws Exception {
        PrefsUtil.put("search_history_data", (Object) "坚果");
        // as the Double-11 screen opens it: dstate 2, single rows
        SearchActivity search = launch(false, 2, false);
        // An empty search opens no result tab and keeps the word panel showing.
        search(search, "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(tab(search, ""));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_word).getVisibility());

        search(search, "T恤");
        ListView results = shownList(search, "T恤");
        assertEquals(1, rows(results));
        // Without card view, the row's own title view is read rather than a card inside it.
        assertEquals("男士纯棉圆领短袖T恤", text(row(results, 0), R.id.coupon_title));
        search(search, "坚果");
        // Searching a word already in history moves it to the front rather than adding a copy, so
        // the string still has two entries.
        assertEquals("坚果_T恤", PrefsUtil.getString("search_history_data", ""));

        // The delete icon empties the stored string and hides both the history tags and their
        // heading.
        search.findViewById(R.id.img_del).performClick();
        assertEquals("", PrefsUtil.getString("search_history_data", ""));
        assertEquals(View.GONE, search.findViewById(R.id.tag_history).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_history).getVisibility());
    }
}
