/*
 * Drives the splash screen under Robolectric and counts logo taps in pairs. The second tap of a
 * pair shows the logout toast, and a third tap right after adds no second toast.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoadingActivityTest extends AppTestCase {

    @Test
    public void twoLogoTapsLogOutOfTaobaoOncePerPair() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View logo = splash.findViewById(R.id.logo);
        logo.performClick();
        pass(0.1);
        // A single tap must show nothing; the toast count is still zero here.
        assertEquals(0, ShadowToast.shownToastCount());
        logo.performClick();
        pass(0.1);
        assertEquals("登出成功 ", ShadowToast.getTextOfLatestToast());

        // A third tap right after the pair starts a new pair; it does not log out again.
        logo.performClick();
        pass(0.1);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
