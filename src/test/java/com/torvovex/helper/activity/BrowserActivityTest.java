/*
 * Drives the help screen's manual-coupon row into the browser screen, then checks what the browser
 * shows and how it handles back presses. The browser is built from the exact intent Robolectric
 * records for that tap, so its title and URL come from whatever extras the help screen puts on it.
 * The page is reached as the view of the browser's first fragment. Back presses are then checked
 * against the shadow WebView's history and its go-back counter.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowserActivityTest extends AppTestCase {

    @Test
    public void showsThePageAndTitleAndBackGoesThroughThePageHistoryFirst() {
        HelperUserActivity help = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        help.findViewById(R.id.helper_manual_coupon_q_rl).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertEquals("手动找券", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        // Fragment index 0 is taken to be the one whose view is the WebView; the cast fails if
        // another fragment comes first.
        WebView page = (WebView) browser.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("http://mp.weixin.qq.com/s/Uq3eAkYKoIU3uuyd-2RLHw", shadowOf(page).getLastLoadedUrl());

        // The page is shown, then a link in it is followed: both join the page's history.
        shadowOf(page).pushEntryToHistory("http://mp.weixin.qq.com/s/Uq3eAkYKoIU3uuyd-2RLHw");
        shadowOf(page).pushEntryToHistory("http://mp.weixin.qq.com/s/b");
        // With two history entries, the first back press goes back inside the page, counted once
        // by getGoBackInvocations, and the activity keeps running; the second back press finishes
        // it.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
