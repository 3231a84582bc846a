package com.torvovex.helper.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Network state and the device and app identities sent with requests.
 */
public class NetTools {

    public enum NET_TYPE {
        TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_OTHER
    }

    public static NET_TYPE getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_TYPE.TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_TYPE.TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE.TYPE_MOBILE;
            default:
                return NET_TYPE.TYPE_OTHER;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetType(context) != NET_TYPE.TYPE_NONE;
    }

    /**
     * The installed version name, or null if the package manager cannot tell it.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's key is its package name (application id).
     */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /**
     * The device's IMEI, or null without the phone-state permission or when the platform refuses it.
     */
    public static String getImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The Wi-Fi interface's hardware address as aa:bb:cc:dd:ee:ff, or null when there is none to read.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan == null) {
                return null;
            }
            byte[] address = wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                mac.append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
