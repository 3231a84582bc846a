package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.provider.Settings;

import com.common.cliplib.util.NetWork;
import com.torvovex.helper.utils.PrefsUtil;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class TorvoVexAppTest extends AppTestCase {

    @Test
    public void startRegistersPushResetsTabsAndLoadsServerRules() throws Exception {
        TorvoVexApp app = (TorvoVexApp) RuntimeEnvironment.getApplication();
        PrefsUtil.put("is_eleven_tab_click", true);
        PrefsUtil.put("is_choiceness_tab_click", true);
        // Clears the statics the server replies fill, so the wait below passes only once fresh
        // replies arrive.
        TorvoVexApp.commissionEnabled = false;
        TorvoVexApp.loadMoreRule = "";
        TorvoVexApp.pageSize = 0;
        // A fixed ANDROID_ID lets the test compute the expected alias, that string's hashCode as
        // text.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1d2c3b4a596877");

        app.onCreate();

        assertFalse(PrefsUtil.getBoolean("is_eleven_tab_click", true));
        assertFalse(PrefsUtil.getBoolean("is_choiceness_tab_click", true));
        assertTrue(pushState("tags", Set.class).contains("com_app_taoquanbang"));
        assertTrue(pushState("tags", Set.class).contains(NetWork.getNetworkType(app)));
        assertEquals("5f1d2c3b4a596877".hashCode() + "", pushState("alias", String.class));
        // Config/info (audit 1) and Order/getImportRule answer in the background.
        waitUntil("commission config and import rule", () -> TorvoVexApp.commissionEnabled
                && TorvoVexApp.pageSize == 15
                && "section.order-cont.btomshow div.order-more".equals(TorvoVexApp.loadMoreRule));
    }

    @Test
    public void systemFontScaleIsPinnedToOne() {
        TorvoVexApp app = (TorvoVexApp) RuntimeEnvironment.getApplication();
        // The runtime scale is raised as well, so the assertion holds only if
        // onConfigurationChanged itself brings the scale back to 1.
        RuntimeEnvironment.setFontScale(1.3f);
        Configuration changed = new Configuration();
        changed.setToDefaults();
        changed.fontScale = 1.3f;
        app.onConfigurationChanged(changed);
        assertEquals(1f, app.getResources().getConfiguration().fontScale, 0f);
    }

    /** What the JPush stand-in was given (it keeps tags and alias as the push service would). */
    private static <T> T pushState(String name, Class<T> type) throws Exception {
        // getDeclaredField reaches private fields and setAccessible lifts the access check;
        // get(null) works only because the field is static.
        Field field = JPushInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(null));
    }
}
