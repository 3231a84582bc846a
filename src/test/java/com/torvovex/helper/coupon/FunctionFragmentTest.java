/*
 * Tests the home tab fragment of the main screen. It covers the auto, manual and float switches,
 * the recommended feed with its paging and failures, and the update dialog. It also covers the
 * guide and permission popups, the welcome mask guide, and the rows that open other screens or
 * outside links. open builds MainActivity through an ActivityController so tests can pause and
 * resume it, which replays a return from system settings. Switch state is driven through
 * Settings.Secure, ShadowSettings overlay permission and PrefsUtil flags. It is read back from the
 * SwitchCompat views, the status bar colour and preferences.
 */
package com.torvovex.helper.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.google.gson.Gson;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.activity.WelcomeV2Activity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponsCatResponse;
import com.torvovex.helper.utils.FloatWindowUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.view.PullToRefreshListView;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.yn.rebate.activity.RebateCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

public class FunctionFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can call pause().resume() to replay coming back to the screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private FunctionFragment home;

    /** Opens the main screen as the app does after the welcome page; the home tab is page 0. */
    private void open(Intent intent) throws InterruptedException {
        PrefsUtil.put(LoadingActivity.WELCOME_KEY, true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Polls the fragment manager until a FunctionFragment with a created view exists.
        waitUntil("home tab", () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FunctionFragment && fragment.getView() != null) {
                    home = (FunctionFragment) fragment;
                }
            }
            return home != null;
        });
    }

    private void open() throws InterruptedException {
        open(new Intent(app, MainActivity.class));
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private boolean checked(int id) {
        return ((SwitchCompat) view(id)).isChecked();
    }

    private int statusBar() {
        return main.getWindow().getStatusBarColor();
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Returns the next started activity's class name, or its action for an implicit intent such as
     * the settings screen, or null if nothing started. Each call takes that intent off
     * Robolectric's queue.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Sets the two secure settings that report an enabled accessibility service: the global flag,
     * and the enabled services list holding this package's service component. Turning it off
     * clears both.
     */
    private static void accessibilityService(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? app.getPackageName() + "/com.accessib.coupon.lib.CouponService" : "");
    }

    private ListAdapter feed() {
        PullToRefreshListView list = (PullToRefreshListView) view(R.id.fragment_func_pull_listview);
        // The list wraps its adapter with header and footer views; the wrapped adapter counts only
        // feed rows, for example 20 for the first page.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void homeShowsItsHeadersAndSwitchesAndRefreshesOnReturn() throws Exception {
        open();
        assertTrue(view(R.id.function_auto_rl).isShown());
        assertNotNull(view(R.id.function_jump01));
        // Manual finding is on by default, automatic off: the copy-only colour.
        assertTrue(checked(R.id.manual_switch_bt));
        assertFalse(checked(R.id.auto_switch_bt));
        // With auto off and manual on, the status bar takes color_ff8b4a.
        assertEquals(color(R.color.color_ff8b4a), statusBar());

        // Back from the system settings with the accessibility service on.
        accessibilityService(true);
        // access_open records that the service was requested. With the service also enabled in
        // settings, resume turns the auto switch on, stores is_main_auto_open and changes the
        // status bar colour.
        PrefsUtil.put("access_open", true);
        // pause then resume replays coming back from the settings screen, which is when the
        // switches are read again.
        controller.pause().resume();
        assertTrue(checked(R.id.auto_switch_bt));
        assertTrue(PrefsUtil.getBoolean("is_main_auto_open", false));
        assertEquals(color(R.color.color_ed2d64), statusBar());

        // The system turned the service off: the stored flag follows on return.
        accessibilityService(false);
        controller.pause().resume();
        assertFalse(checked(R.id.auto_switch_bt));
        // This read defaults to true, so false proves that resume wrote the flag.
        assertFalse(PrefsUtil.getBoolean("access_open", true));
    }

    @Test
    public void recommendedFeedPagesToItsEndAndOpensACoupon() throws Exception {
        open();
        waitUntil("first page", () -> feed().getCount() == 20);
        assertEquals("推荐", ((TextView) view(R.id.tv_tag)).getText().toString());

        PullToRefreshListView list = (PullToRefreshListView) view(R.id.fragment_func_pull_listview);
        // Selecting near the end triggers load-more; the second page brings the total to 24, and
        // the footer then shows the no-more text.
        list.setSelection(list.getCount() - 2);
        waitUntil("second page", () -> feed().getCount() == 24);
        pass(0.2);
        assertEquals(app.getString(R.string.ptr_view_no_more),
                ((TextView) list.findViewById(R.id.ptr_footer_text)).getText().toString());

        @SuppressWarnings("unchecked")
        Pair<CouponModel, CouponModel> row = (Pair<CouponModel, CouponModel>) feed().getItem(0);
        // getView builds a fresh row for position 0 to tap; its second card must open that
        // coupon's detail.
        feed().getView(0, null, list).findViewById(R.id.coupon_list_item2).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CouponsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row.second.getTitle(), ((CouponModel) detail.getSerializableExtra("CouponModel")).getTitle());
    }

    @Test
    public void failedFeedLoadShowsRetryFooterThatLoadsAgain() throws Exception {
        // The backend is down before open, so the very first feed load fails and the footer shows
        // the failed text.
        backendDown();
        open();
        PullToRefreshListView list = (PullToRefreshListView) view(R.id.fragment_func_pull_listview);
        TextView footer = (TextView) list.findViewById(R.id.ptr_footer_text);
        waitUntil("failed footer", () -> app.getString(R.string.ptr_view_load_failed).equals(footer.getText().toString()));
        backendBack();
        ((View) list.findViewById(R.id.ptr_footer_content).getParent()).performClick();
        waitUntil("first page", () -> feed().getCount() == 20);
    }

    @Test
    public void aLoadMoreAnsweredWithAnEmptyPageOrAFailureEnds() throws Exception {
        open();
        waitUntil("first page", () -> feed().getCount() == 20);
        backendDown();
        TextView footer = (TextView) view(R.id.fragment_func_pull_listview).findViewById(R.id.ptr_footer_text);
        Callback.CommonCallback<CouponsCatResponse> answer = ReflectionHelpers.getField(home, "boutiqueCallback");
        home.onLoadMore();
        // An empty data array ends paging with the no-more footer, even though total is 80.
        answer.onSuccess(new Gson().fromJson("{\"success\":true,\"total\":80,\"data\":[]}", CouponsCatResponse.class));
        assertEquals(app.getString(R.string.ptr_view_no_more), footer.getText().toString());
        home.onLoadMore();
        // success false shows the load-failed footer instead.
        answer.onSuccess(new Gson().fromJson("{\"success\":false}", CouponsCatResponse.class));
        assertEquals(app.getString(R.string.ptr_view_load_failed), footer.getText().toString());
    }

    @Test
    public void openingTheHomeTabOffersTheNewerVersion() throws Exception {
        open();
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
        assertTrue(message.getText().toString().contains("3.8.0"));
    }

    @Test
    public void autoSwitchLeadsThroughTheAccessibilitySettingsAndOff() throws Exception {
        // Xposed is preferred but there is none here: the switch falls back to accessibility.
        PrefsUtil.put("xposed_first", true);
        open();
        view(R.id.function_auto_rl).performClick();
        // The tap clears xposed_first when Xposed is not available.
        assertFalse(PrefsUtil.getBoolean("xposed_first", true));
        PopupWindow guide = popup();
        assertTrue(guide.isShowing());
        // The guide's button opens the system accessibility settings and shows a toast naming that
        // setting.
        guide.getContentView().findViewById(R.id.btn_open_access).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("辅助功能"));

        accessibilityService(true);
        controller.pause().resume();
        // On return with the service on, the guide closes and the switch turns on.
        assertFalse(guide.isShowing());
        assertTrue(checked(R.id.auto_switch_bt));
        // With the service on, the permission popup follows the guide.
        assertTrue(popup() != guide && popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.btn_open_float));

        // A tap while auto is on turns it off and clears access_open.
        view(R.id.function_auto_rl).performClick();
        assertFalse(checked(R.id.auto_switch_bt));
        assertFalse(PrefsUtil.getBoolean("access_open", true));
    }

    @Test
    public void serviceTurnedOffBySystemPromptsToTurnItOnAgain() throws Exception {
        // The stored flag says the service was on, but the secure settings say it is off, so
        // opening the tab shows the prompt.
        PrefsUtil.put("access_open", true);
        open();
        waitUntil("prompt", () -> popup() != null && popup().isShowing());
        PopupWindow prompt = popup();
        assertEquals("辅助功能被系统关了…", ((TextView) prompt.getContentView().findViewById(R.id.textview1)).getText().toString());
        prompt.getContentView().findViewById(R.id.btn_open_access).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted());
        // Going to settings from the prompt keeps access_open set.
        assertTrue(PrefsUtil.getBoolean("access_open", false));
    }

    @Test
    public void manualSwitchFlipsCopyOpenAndTheHeaderColour() throws Exception {
        open();
        // The manual row turns copy_open off and sets color_979797; tv_openmanual turns it back on
        // and restores color_ff8b4a.
        view(R.id.function_manual_rl).performClick();
        assertFalse(PrefsUtil.getBoolean("copy_open", true));
        assertFalse(checked(R.id.manual_switch_bt));
        assertEquals(color(R.color.color_979797), statusBar());

        view(R.id.tv_openmanual).performClick();
        assertTrue(PrefsUtil.getBoolean("copy_open", false));
        assertTrue(checked(R.id.manual_switch_bt));
        assertEquals(color(R.color.color_ff8b4a), statusBar());
    }

    @Test
    public void floatRowAsksBeforeTurningTheWindowOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        open();
        assertTrue(checked(R.id.float_switch_bt));
        // The update dialog is waited for and then cleared, so getLatestDialog below returns the
        // confirm dialog.
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.reset();
        view(R.id.function_float_rl).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString().startsWith("悬浮框关闭后"));
        // Cancel leaves the window open; a second tap followed by OK closes it and broadcasts
        // SHOW_FLOAT_CLOSE.
        confirm.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertTrue(FloatWindowUtils.isFloatWindowOpen(app));

        view(R.id.function_float_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        assertFalse(FloatWindowUtils.isFloatWindowOpen(app));
        // Only the last broadcast is checked, so it must be the one sent by the OK tap.
        assertEquals("com.app.taoquanbang.brocast.helper.SHOW_FLOAT_CLOSE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Turning it on again asks nothing.
        ShadowDialog.reset();
        view(R.id.function_float_rl).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(FloatWindowUtils.isFloatWindowOpen(app));
    }

    @Test
    public void permissionPopupShowsFloatStateAndOpensProtection() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        accessibilityService(true);
        open();
        view(R.id.function_auto_rl).performClick();
        View window = popup().getContentView();
        // With overlay permission granted, the float button reads as already on.
        assertEquals("已开启", ((TextView) window.findViewById(R.id.btn_open_float)).getText().toString());
        View protect = window.findViewById(R.id.btn_open_protect);
        protect.performClick();
        // No vendor protection page on this phone: the tip asks to set it by hand.
        assertTrue(PrefsUtil.getBoolean("protect_open", false));
        assertEquals(app.getString(R.string.pls_go_setting_open_permission),
                ((TextView) popup().getContentView()).getText().toString());
    }

    @Test
    public void scrollingShowsBackToTopAndTheSlidingTitle() throws Exception {
        open();
        waitUntil("first page", () -> feed().getCount() == 20);
        // First visit of this version: the auto hint pulses.
        assertEquals(View.VISIBLE, home.popImage.getVisibility());
        assertNotNull(home.popImage.getAnimation());

        PullToRefreshListView list = (PullToRefreshListView) view(R.id.fragment_func_pull_listview);
        // Selecting row 15 scrolls far enough to show back-to-top and the sliding title line,
        // whose text reflects manual mode.
        list.setSelection(15);
        pass(0.2);
        assertEquals(View.VISIBLE, view(R.id.to_top_iv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.line_title).getVisibility());
        assertEquals("手动找券功能已开启", ((TextView) view(R.id.tv_open_function)).getText().toString());

        // Back to top hides both the button and the title line again.
        view(R.id.to_top_iv).performClick();
        pass(0.2);
        assertEquals(View.GONE, view(R.id.to_top_iv).getVisibility());
        assertEquals(View.GONE, view(R.id.line_title).getVisibility());
    }

    @Test
    public void hintsDoNotPulseOnceThisVersionWasSeen() throws Exception {
        // Storing the current version name under both guide keys marks the hints as seen, so
        // neither is shown.
        String version = NetTools.getVersionName(app);
        PrefsUtil.put("auto_guide_version", version);
        PrefsUtil.put("float_guide_version", version);
        open();
        waitUntil("first page", () -> feed().getCount() == 20);
        assertEquals(View.GONE, home.popImage.getVisibility());
        assertEquals(View.GONE, home.floatPopImage.getVisibility());
    }

    @Test
    public void welcomePageLeadsToTheMaskGuideWhichStepsThroughItsTargets() throws Exception {
        WelcomeV2Activity welcome = Robolectric.buildActivity(WelcomeV2Activity.class).setup().get();
        welcome.findViewById(R.id.welcome_enter_bt).performClick();
        // The intent started by the welcome button opens the main screen, which adds the mask
        // guide as the last child of the decor view.
        open(shadowOf(welcome).getNextStartedActivity());
        pass(0.2);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(mask.getClass().getName().startsWith("com.torvovex.helper.view.GuideHelper"));
        // Float, auto and manual rows, the manual help and the rebate course: five taps.
        for (int i = 0; i < 5; i++) {
            assertNotNull(mask.getParent());
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same time and point make one tap. Each tap moves the mask to
            // its next target, and the fifth tap removes it.
            mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertNull(mask.getParent());
    }

    @Test
    public void rowsOpenTheirScreensAndTaobaoLinksNeedTaobao() throws Exception {
        open();
        view(R.id.function_main_setting_iv).performClick();
        assertEquals(FunctionSettingActivity.class.getName(), nextStarted());
        view(R.id.function_manual_q_img).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(ManualGuideDialogActivity.class.getName(), help.getComponent().getClassName());
        // is_guide defaults to true in this read, so false proves the help screen was opened
        // outside guide mode.
        assertFalse(help.getBooleanExtra("is_guide", true));
        view(R.id.function_permission_ll).performClick();
        assertEquals(OpenPermissionActivity.class.getName(), nextStarted());
        view(R.id.function_open_permission_tv).performClick();
        assertEquals(OpenPermissionActivity.class.getName(), nextStarted());
        view(R.id.rebate_course_layout).performClick();
        assertEquals(RebateCourseActivity.class.getName(), nextStarted());

        // Without the target package installed, each link starts nothing and shows a not-installed
        // tip in a popup.
        for (int id : new int[]{R.id.function_jump01, R.id.function_jump02, R.id.function_jump03}) {
            view(id).performClick();
            assertNull(nextStarted());
            assertEquals("尚未安装手机淘宝", ((TextView) popup().getContentView()).getText().toString());
        }

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Installing a package with that name through the shadow package manager makes the links
        // start intents aimed at it.
        shadowOf(app.getPackageManager()).installPackage(taobao);
        view(R.id.function_jump01).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taobao.taobao", link.getPackage());
        assertEquals("https://s.click.taobao.com/66HRKZw", link.getDataString());
        view(R.id.function_jump03).performClick();
        // The third link opens a page on another host of the same domain.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://h5.m.taobao.com/lanlan/"));
    }

    /** The Xposed framework installed and the coupon module active, which this host lacks. */
    @Implements(MainAgent.class)
    public static class XposedInstalled {
        /**
         * Makes MainAgent's framework check answer true.
         */
        @Implementation
        public static boolean isXposedFrameInstall() {
            return true;
        }
    }

    @Implements(XposedEnable.class)
    public static class XposedModuleActive {
        @Implementation
        public static boolean isEnable() {
            return true;
        }
    }

    @Test
    @Config(shadows = {XposedInstalled.class, XposedModuleActive.class}, instrumentedPackages = "com.url.coupon.lib01")
    public void xposedAutoModeSurvivesReturnWithTheFloatWindowOpen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        open();
        // The float window is open, so its hint is gone; Xposed (Android 8.1 and older) drives auto.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to O_MR1 for the check and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            PrefsUtil.put("xposed_first", true);
            PrefsUtil.put("xposed_open", true);
            // With both Xposed flags set and no accessibility service enabled, resume turns auto
            // on through Xposed.
            controller.pause().resume();
            assertTrue(checked(R.id.auto_switch_bt));
            assertTrue(PrefsUtil.getBoolean("is_main_auto_open", false));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
