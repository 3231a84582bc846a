/*
 * Drives the redeem-code screen as a user reaches it from the main screen, and checks the popup
 * for an accepted code and for a refused one. The helper types a code, taps redeem and takes the
 * latest popup that the Robolectric application shadow recorded, so each set of assertions reads
 * the popup raised by that one tap.
 */
package com.yn.rebate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ConversionActivityTest extends AppTestCase {

    /**
     * Fills the code field and taps redeem. It returns the most recent popup, so a tap that raised
     * no popup would hand back an earlier one.
     */
    private static PopupWindow redeem(ConversionActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.conversion_number)).setText(code);
        screen.findViewById(R.id.conversion_bt).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The id is looked up in the popup's own content view, because the popup lives in a window
     * separate from the activity.
     */
    private static TextView inPopup(PopupWindow popup, int id) {
        return (TextView) popup.getContentView().findViewById(id);
    }

    @Test
    public void codeShowsTheSuccessPopupAndZeroTheFailurePopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_conversion_bt).performClick();
        // The started intent is captured rather than run, so the conversion screen is built from
        // exactly what the main screen's button produced.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ConversionActivity screen = Robolectric.buildActivity(ConversionActivity.class, intent).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.conversion_number);

        PopupWindow success = redeem(screen, "8866");
        assertTrue(success.isShowing());
        assertEquals("兑换成功", inPopup(success, R.id.conversion_title).getText().toString());
        assertEquals("兑换码8866兑换成功，奖励已发放到您的账户",
                inPopup(success, R.id.conversion_desc).getText().toString());
        // Confirming the success popup both dismisses it and empties the code field, as the next
        // two checks show.
        inPopup(success, R.id.sure_bt).performClick();
        assertFalse(success.isShowing());
        assertEquals("", number.getText().toString());

        PopupWindow failure = redeem(screen, "0");
        assertEquals("兑换失败", inPopup(failure, R.id.conversion_title).getText().toString());
        // The failure popup keeps its description view in the layout but makes it INVISIBLE.
        assertEquals(View.INVISIBLE, inPopup(failure, R.id.conversion_desc).getVisibility());
    }
}
