// Stand-in for the Alibaba sign-in activity result hook (com.ali.auth.third.ui.context.CallbackContext).
// The stand-in sign-in opens no activity, so no result is waited for.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
