package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.umeng.socialize.UMShareAPI;

/**
 * The AppCompat base of the app's screens, with PermissionActivity's permission check. It hands
 * every activity result to the share/login SDK, which needs it for its sign-in and share callbacks.
 */
public class BaseActivity extends PermissionActivity {

    public void hideKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
