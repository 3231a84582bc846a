/*
 * Checks the HintWindow singleton as an overlay. It shows the hint, takes the newest view in the
 * application's window manager, and checks its window type and hint text. It then lets 5000 ms
 * pass on the main looper and expects the window hidden and its view detached. Last, it shows the
 * hint again and clicks, expecting it hidden and LoadingActivity started.
 */
package com.yn.rebate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.LoadingActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class HintWindowTest extends AppTestCase {

    /**
     * The list is read anew at each call, since it changes as windows are added and removed.
     */
    private static List<View> windows(Application app) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void hintShowsOverOtherAppsHidesAfterFiveSecondsAndATapOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        HintWindow hint = HintWindow.getInstance();
        hint.show();
        assertTrue(hint.isShown());
        // The last view in the list is taken as the hint's, as it is the most recently added.
        View view = windows(app).get(windows(app).size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        assertEquals("请打开淘券帮查看", ((TextView) view.findViewById(R.id.hint_window_desc)).getText().toString());

        // Exactly 5000 ms is idled, so the hide must be due no later than five seconds after
        // show().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(hint.isShown());
        assertFalse(windows(app).contains(view));

        hint.show();
        view.performClick();
        assertFalse(hint.isShown());
        // Robolectric records started activities; if nothing was started this gives null and the
        // next line fails with a NullPointerException.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
    }
}
