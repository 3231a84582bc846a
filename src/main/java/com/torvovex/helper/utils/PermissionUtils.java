package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request (with the reason shown first when the system advises it),
 * sort the answer, and send the user to the app's settings page when a permission was refused
 * for good.
 */
public class PermissionUtils {

    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(int requestCode, List<String> deniedPermissions);

        void onPermissionDeniedPermanently(int requestCode, List<String> deniedPermissions);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the system advises explaining any of the permissions, the rationale is shown first and the
     * request follows its OK; its cancel counts as a refusal (reported to the activity when it is a
     * PermissionListener). Otherwise the request is made at once.
     */
    public static void requestPermissions(final Activity activity, CharSequence rationale, final int requestCode,
                                          final String... permissions) {
        boolean explain = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                explain = true;
            }
        }
        if (!explain) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof PermissionListener) {
                            List<String> denied = new ArrayList<>();
                            for (String permission : permissions) {
                                if (ContextCompat.checkSelfPermission(activity, permission)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    denied.add(permission);
                                }
                            }
                            ((PermissionListener) activity).onPermissionDenied(requestCode, denied);
                        }
                    }
                })
                .show();
    }

    /**
     * All granted: onPermissionGranted. Otherwise the refused ones go to
     * onPermissionDeniedPermanently when the system will no longer ask for any of them ("don't ask
     * again"), else to onPermissionDenied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (listener instanceof Activity && isPermanentlyDenied((Activity) listener, denied)) {
            listener.onPermissionDeniedPermanently(requestCode, denied);
        } else {
            listener.onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * When any of the refused permissions can no longer be asked for, shows the rationale with a
     * button to the app's settings page and returns true; otherwise shows nothing and returns false.
     */
    public static boolean showSettingsDialogIfPermanentlyDenied(final Activity activity, String rationale,
                                                                int positiveButton, int negativeButton,
                                                                DialogInterface.OnClickListener negativeListener,
                                                                List<String> deniedPermissions) {
        if (!isPermanentlyDenied(activity, deniedPermissions)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
        return true;
    }

    private static boolean isPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
