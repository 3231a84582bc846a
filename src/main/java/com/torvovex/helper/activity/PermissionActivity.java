/*
 * Provides a base activity that checks Android runtime permissions and reports the outcome through
 * one stored `PermissionCallback`. `checkAndRequestPermissions` either answers immediately when
 * all permissions are already held, or asks via `PermissionUtils`. The system result comes back
 * through `onRequestPermissionsResult` and is routed by `PermissionUtils` to the three listener
 * methods below.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import com.app.taoquanbang.R;
import com.torvovex.helper.utils.PermissionUtils;

import java.util.List;

public class PermissionActivity extends AppCompatActivity implements PermissionUtils.PermissionListener {

    /**
     * The request code passed to `PermissionUtils` with each request and later matched on the
     * result.
     */
    protected static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Only the latest callback is kept; a second call before the first result arrives replaces it.
     */
    private PermissionCallback callback;

    public static interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public void checkAndRequestPermissions(PermissionCallback callback, int tipResId, String ... permissions) {
        this.callback = callback;
        // If everything is already granted, `onGranted` runs synchronously and no dialog appears.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            if (this.callback != null) {
                this.callback.onGranted();
            }
        } else {
            // The tip text is wrapped in a black font span before being handed to the rationale
            // prompt.
            PermissionUtils.requestPermissions(this, Html.fromHtml("<font color=\"#000000\">" + getString(tipResId) + "</font>"), PERMISSION_REQUEST_CODE, permissions);
        }
    }

    /**
     * 权限请求结果的返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to `PermissionUtils`, which then calls one of the listener methods
        // on this activity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        if (callback != null) {
            callback.onDenied();
        }
    }

    @Override
    public void onPermissionGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public void onPermissionDeniedPermanently(int requestCode, List<String> deniedPermissions) {
        // If the helper reports it showed the settings dialog, the callback is not told anything
        // here; `onDenied` fires only when it returns false.
        boolean next = PermissionUtils.showSettingsDialogIfPermanentlyDenied(PermissionActivity.this, getString(R.string.perm_tip), R.string.setting, R.string.cancel,
                null, deniedPermissions);
        if (!next && callback != null) {
            callback.onDenied();
        }
    }
}
