/*
 * Tests the function settings screen. It covers the customer-service popup, the notification and
 * float-tip switches that drive the clipboard service, the manual and auto switches with their
 * confirm dialogs, state restored on open and written on pause, logout, and the remaining link
 * rows. Settings are PrefsUtil keys that the tests set before the screen opens and read back after
 * taps, so the key names must match the activity's. Dialogs are found through ShadowDialog and
 * popups through the application shadow.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.service.ClipboardService;
import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class FunctionSettingActivityTest extends AppTestCase {

    private static FunctionSettingActivity open() {
        // setup runs the activity through create, start and resume, so its views hold their
        // restored state before a test reads them.
        return Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
    }

    private static SwitchCompat switchOf(FunctionSettingActivity settings, int id) {
        return (SwitchCompat) settings.findViewById(id);
    }

    private static PopupWindow latestPopup() {
        // This returns whichever popup window was shown last in the application, not necessarily
        // one from the current activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TextView customerText() {
        // Reads the id text from the customer popup; this throws a null pointer exception if no
        // popup has been shown yet.
        return (TextView) latestPopup().getContentView().findViewById(R.id.wechat_customer_tv);
    }

    /** Taps the view, waits for the dialog it opens and taps the button, checking its label. */
    private static void answerDialogOf(View view, int button, String label) throws InterruptedException {
        // The latest dialog before the tap is kept, so the wait ends only when a different dialog
        // has become the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != before);
        TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(button);
        assertEquals(label, action.getText().toString());
        action.performClick();
        // After the button tap, 0.1 seconds pass before the caller reads switches or prefs.
        pass(0.1);
    }

    @Test
    public void customerServiceWechatIsLoadedAndThePopupCopiesIt() throws Exception {
        FunctionSettingActivity settings = open();
        View row = settings.findViewById(R.id.funsetting_connect_weichat_click_rl);
        // Wx/getwx (https) answers in the background; until then the popup shows the defaults.
        waitUntil("customer-service wechat", () -> {
            // The row is tapped again on every poll, so a new popup with the fetched id is shown
            // once the id has arrived.
            row.performClick();
            return customerText().getText().toString().contains("【tqb_kefu_01】，或搜索【淘券帮客服】");
        });
        TextView text = customerText();
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second clickable span copies the id and toasts success, then tries to open WeChat;
        // WeChat is not installed here, so the last toast is the install prompt and the popup is
        // closed.
        links[1].onClick(text);

        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tqb_kefu_01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedToast("成功复制微信号"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void notifyAndFloatSwitchesReachTheClipServiceAndAskForMissingPermissions() throws Exception {
        // The clipboard service is created, the tip view hidden and overlay permission granted
        // first, so that the states the switches lead to are known.
        Robolectric.buildService(ClipboardService.class).create();
        TipViewController.getInstance().hide();
        ShadowSettings.setCanDrawOverlays(true);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        FunctionSettingActivity settings = open();
        pass(0.1);
        // Both are on by default: the running notification and the float tip view show.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(TipViewController.getInstance().isShowView());

        // Tapping both rows turns both settings off: the prefs become false, the notification is
        // removed and the tip view hides. Tapping them again brings both back.
        settings.findViewById(R.id.funsetting_notify_click_rl).performClick();
        settings.findViewById(R.id.funsetting_float_click_rl).performClick();
        pass(0.1);
        // Both reads default to true, so this passes only if both keys are stored as false.
        assertFalse(PrefsUtil.getBoolean("notify_open", true) || PrefsUtil.getBoolean("show_float_open", true));
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(TipViewController.getInstance().isShowView());

        settings.findViewById(R.id.funsetting_notify_click_rl).performClick();
        settings.findViewById(R.id.funsetting_float_click_rl).performClick();
        pass(0.1);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(TipViewController.getInstance().isShowView());

        // Without the permissions, the rows send the user to the system pages instead.
        shadowOf(notifications).setNotificationsEnabled(false);
        // With notifications disabled, the notify row shows a toast and opens the app's
        // notification settings instead of toggling.
        settings.findViewById(R.id.funsetting_notify_click_rl).performClick();
        assertEquals("请打开通知栏权限", ShadowToast.getTextOfLatestToast());
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // With overlay permission denied and the float pref off, the float row opens the overlay
        // permission page and still stores the pref as on.
        ShadowSettings.setCanDrawOverlays(false);
        PrefsUtil.put("show_float_open", false);
        settings.findViewById(R.id.funsetting_float_click_rl).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(PrefsUtil.getBoolean("show_float_open", false));
        // The tip view controller is a shared singleton, so it is hidden again to avoid leaving
        // state behind.
        TipViewController.getInstance().hide();
    }

    @Test
    public void manualSwitchIsFunctionFragmentsCopySettingAndTurnsOffOnlyAfterConfirm() throws Exception {
        // copy_open is stored as false before the screen opens, so the manual switch starts off,
        // and turning it on needs no dialog.
        PrefsUtil.put("copy_open", false);
        FunctionSettingActivity settings = open();
        SwitchCompat manual = switchOf(settings, R.id.funsetting_manual_clicl_switch);
        assertFalse(manual.isChecked());

        View row = settings.findViewById(R.id.funsetting_manual_clicl_rl);
        row.performClick();
        assertTrue(manual.isChecked());
        assertTrue(PrefsUtil.getBoolean("copy_open", false));

        // Turning it off asks first: the positive button carries the cancel label and leaves the
        // pref on, while the negative button confirms and turns both the switch and copy_open off.
        answerDialogOf(row, R.id.simple_dialog_positive, "取消");
        assertTrue(PrefsUtil.getBoolean("copy_open", false));
        answerDialogOf(row, R.id.simple_dialog_negative, "确认");
        assertFalse(manual.isChecked());
        assertFalse(PrefsUtil.getBoolean("copy_open", true));

        // The auto row asks the same way before turning off.
        answerDialogOf(settings.findViewById(R.id.funsetting_auto_click_rl), R.id.simple_dialog_negative, "确认");
        assertFalse(switchOf(settings, R.id.funsetting_auto_click_switch).isChecked());
        assertFalse(PrefsUtil.getBoolean("auto_open", true));
    }

    @Test
    public void stateIsRestoredOnOpenAndPublishedOnPauseWithoutXposed() throws Exception {
        // auto_open false must be restored into the switch, and xposed_first true must be reset
        // below because no framework is present.
        PrefsUtil.put("auto_open", false);
        PrefsUtil.put("xposed_first", true);
        PrefsUtil.put("is_main_auto_open", true);
        ActivityController<FunctionSettingActivity> controller =
                Robolectric.buildActivity(FunctionSettingActivity.class).setup();
        FunctionSettingActivity settings = controller.get();
        pass(0.1);
        assertFalse(switchOf(settings, R.id.funsetting_auto_click_switch).isChecked());
        // No Xposed framework here: the row is hidden and Xposed-first is dropped.
        assertEquals(View.GONE, settings.findViewById(R.id.funsetting_xposed_click_rl).getVisibility());
        assertFalse(PrefsUtil.getBoolean("xposed_first", true));
        // The hidden row still answers a click with a popup whose content view is the framework
        // hint text itself.
        settings.findViewById(R.id.funsetting_xposed_click_rl).performClick();
        assertEquals(settings.getString(R.string.xposed_not_frame_hit),
                ((TextView) latestPopup().getContentView()).getText().toString());

        // Pausing must write access_open as true and xposed_open as false.
        controller.pause();
        assertTrue(PrefsUtil.getBoolean("access_open", false));
        assertFalse(PrefsUtil.getBoolean("xposed_open", true));
    }

    @Test
    public void logoutAsksThenClearsTheUserAndTheMainScreenOffersTheLoginAgain() throws Exception {
        // With a stored user, the main screen shows the user's name; the wait ends once a
        // qrcode_img value has been stored.
        PrefsUtil.put("wechat_id", "test_user_unionid");
        PrefsUtil.put("wechat_name", "test_user");
        PrefsUtil.put("user_level", 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the user info", () -> !PrefsUtil.getString("qrcode_img", "").isEmpty());
        TextView login = (TextView) main.get().findViewById(R.id.main_login_bt);
        assertEquals("test_user", login.getText().toString());
        // Main is paused and stopped here so that it can be restarted after logout.
        main.pause().stop();
        FunctionSettingActivity settings = open();
        View logout = settings.findViewById(R.id.login_out_rl);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // Cancelling keeps the user, and the dialog's message is the logout question.
        answerDialogOf(logout, R.id.confirm_dialog_cancel, "取消");
        assertEquals("是否要退出登录？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString());
        assertEquals("test_user_unionid", PrefsUtil.getString("wechat_id", ""));

        answerDialogOf(logout, R.id.confirm_dialog_ok, "确定");
        // The reads default to null, so the concatenation is empty only if both keys hold empty
        // strings; a missing key would give null text instead.
        assertEquals("", PrefsUtil.getString("wechat_id", null) + PrefsUtil.getString("wechat_name", null));
        assertEquals(0, PrefsUtil.getInt("user_level", -1));
        assertEquals(View.GONE, logout.getVisibility());
        // Restarting and resuming main makes its login button show the login label again.
        main.restart().resume();
        assertEquals("登录", login.getText().toString());
    }

    @Test
    public void guideQqAboutAndHostsRows() throws Exception {
        FunctionSettingActivity settings = open();
        // The permission row opens the permission guide, the QQ row a QQ deep link, the about row
        // a dialog whose message starts with the current version, and the hosts row a toast.
        settings.findViewById(R.id.funsetting_permission_click_rl).performClick();
        assertEquals(OpenPermissionActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.funsetting_connect_click_rl).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));

        settings.findViewById(R.id.funsetting_about_click_rl).performClick();
        waitUntil("about dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("关于", ((TextView) about.findViewById(R.id.simple_dialog_title)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.simple_dialog_message)).getText().toString()
                .startsWith("当前版本：3.7.9"));

        settings.findViewById(R.id.funsetting_hosts_click_rl).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("hosts"));
    }
}
