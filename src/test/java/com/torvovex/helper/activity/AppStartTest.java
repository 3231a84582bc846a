/*
 * Walks the first launch. The splash starts the welcome screen and finishes; tapping enter starts
 * main. A second splash then goes straight to main, and main's pager has three pages with its
 * function and category tabs shown. Each activity is built by hand from the intent the previous
 * one started, because Robolectric only records started intents and does not launch them.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.TorvoVexApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestCase {

    @Test
    public void splashShowsWelcomeOnceThenMainWithItsTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TorvoVexApp);

        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Lets real time and looper time pass, so the splash's delayed start runs before its
        // intent is read.
        pass(1.5);
        Intent welcomeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeV2Activity.class.getName(), welcomeIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeV2Activity welcome = Robolectric.buildActivity(WelcomeV2Activity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.welcome_enter_bt).performClick();
        Intent mainIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        // Built after the welcome click, so the straight jump to main relies on state the first
        // run left behind.
        LoadingActivity secondSplash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        pass(1.5);
        assertEquals(MainActivity.class.getName(),
                shadowOf(secondSplash).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.main_tab_function).isShown());
        assertTrue(main.findViewById(R.id.main_tab_category).isShown());
    }
}
