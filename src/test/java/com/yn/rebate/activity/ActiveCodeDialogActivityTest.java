/*
 * Opens ActiveCodeDialogActivity the way MainActivity does, by clicking its active-code button and
 * replaying the intent it started. The tests then enter codes and check the toasts, the stored
 * binding, the progress dialog and GlobalState. One test binds a code, finds it saved, and checks
 * that stopping the activity clears the showing flag and stamps the close time. The other walks
 * through an empty code, a network failure, an unreachable backend and a server refusal, each of
 * which leaves the dialog open.
 */
package com.yn.rebate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.channel.GlobalState;
import com.yn.rebate.database.RebateDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActiveCodeDialogActivityTest extends AppTestCase {

    private ActivityController<ActiveCodeDialogActivity> openFromMain(String wechatId) {
        // The id is stored before MainActivity is built. Taking the intent from main's started
        // queue gives the dialog the same extras that a real click would.
        PrefsUtil.put("wechat_id", wechatId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_active_code_bt).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActiveCodeDialogActivity.class, intent).setup();
    }

    @Test
    public void codeIsBoundSavedAndTheDialogCloses() throws Exception {
        ActivityController<ActiveCodeDialogActivity> controller = openFromMain("w12_binder");
        ActiveCodeDialogActivity dialog = controller.get();
        // The flag is raised once setup of the dialog activity has finished.
        assertTrue(GlobalState.activeCodeDialogShowing);

        ((EditText) dialog.findViewById(R.id.active_code_input_tv)).setText("TQB1001");
        // The code goes over https: plain http is out of reach.
        backendDown();
        dialog.findViewById(R.id.sure_bt).performClick();
        waitUntil("the bind answer", dialog::isFinishing);
        assertEquals("输入成功", ShadowToast.getTextOfLatestToast());
        // Binding field 0 holds the code that was just accepted.
        assertEquals("TQB1001", RebateDatabase.getInstance().getBindingField(0));

        // Taken before the stop, so the close time recorded on stop must be at or after it.
        long beforeClose = System.currentTimeMillis();
        controller.pause().stop();
        assertFalse(GlobalState.activeCodeDialogShowing);
        assertTrue(GlobalState.activeCodeDialogCloseTime >= beforeClose);
    }

    @Test
    public void emptyCodeNetworkErrorAndServerRefusalKeepTheDialogOpen() throws Exception {
        // wx_demo_002 is bound to a superior already, so the server refuses any code for it.
        ActiveCodeDialogActivity dialog = openFromMain("wx_demo_002").get();
        EditText input = (EditText) dialog.findViewById(R.id.active_code_input_tv);

        // An empty input is refused before any request: a toast appears and no progress dialog
        // opens.
        dialog.findViewById(R.id.sure_bt).performClick();
        assertEquals("请输入正确的激活码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        input.setText("TQB1003");
        backendDown();
        // For this click only, the https proxy port is pointed at the http one so the https
        // request cannot get through. The finally block puts the old value back.
        String tunnel = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
        try {
            dialog.findViewById(R.id.sure_bt).performClick();
            waitUntil("the network error", () -> "网络异常，请确认连接后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("https.proxyPort", tunnel);
        }
        // A server whose certificate the device does not trust is out of reach too.
        ShadowToast.reset();
        backendUntrusted();
        dialog.findViewById(R.id.sure_bt).performClick();
        waitUntil("the untrusted server's error", () -> "网络异常，请确认连接后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the backend so the next click reaches the server and gets its refusal.
        backendBack();

        dialog.findViewById(R.id.sure_bt).performClick();
        waitUntil("the refusal", () -> "已绑定过激活码".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the progress dialog; it must be dismissed after the refusal, while
        // the activity stays open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertFalse(dialog.isFinishing());
    }
}
