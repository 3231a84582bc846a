/*
 * Checks a remote endpoint for a newer app version and, when one is offered, guides the user
 * through installing it. checkAppUpdate posts the installed version name, channel and package
 * name. The response passes through shouldUpdate, which compares dotted versions with
 * isNewerVersion, and then reaches showUpdateDialog. On confirmation, a cached APK whose MD5
 * matches the server's is installed at once. Otherwise downloadApk fetches the file, first asking
 * through showWifiWarningDialog when the device is off Wi-Fi and the update is not forced, then
 * verifies the MD5 and hands the file to installApk. Every helper past the request reads the
 * static appContext, so checkAppUpdate must run before any of them.
 */
package com.torvovex.helper.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.GsonHolder;
import com.yn.rebate.network.data.UpdateModel;
import com.yn.rebate.network.http.UpdateParams;
import com.yn.rebate.network.http.UpdateResParams;
import com.yn.rebate.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查更新辅助类
 *
 */
public class AppUpdater {
    /**
     * Endpoint that checkAppUpdate posts to; the response is parsed into UpdateResParams.
     */
    public static final String UPDATE_URL = "https://update.service.example/api.php/Software/index";

    /**
     * Lets a caller resume once the update flow no longer needs the screen. When no callback is
     * given, checkAppUpdate shows the "already latest" or network-error toasts instead, provided
     * showDialog is true.
     */
    public interface UpdateCallback {
        /**更新检查结束后的回调*/
        void onUpdateFinished();
    }

    /**
     * Context saved by the latest checkAppUpdate call and overwritten on each call. It is shared
     * by shouldUpdate, both dialogs, the downloads and installApk, and it is the context handed to
     * ConfirmDialog.
     */
    private static Context appContext;

    /**
     * 检查app版本，如果有新版本则提示
     *
     * @param callback 更新结束后的回调接口
     */
    public static void checkAppUpdate(Context context, UpdateCallback callback) {
        // Defaults showDialog to true, so the update dialog and the result toasts can appear.
        checkAppUpdate(context, callback, true);
    }

    /**
     * 检查app版本，如果有新版本则提示
     *
     * @param callback 更新结束后的回调接口
     */
    public static void checkAppUpdate(final Context context, final UpdateCallback callback, final boolean showDialog) {
        // Stored before the request is sent, so the asynchronous callbacks and the dialogs they
        // open can reach a Context.
        AppUpdater.appContext = context;
        UpdateParams updateParams = new UpdateParams(UPDATE_URL);
        updateParams.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        // Sends the installed version name, which is empty when it is unavailable; shouldUpdate
        // repeats the version comparison locally and does not rely on the server alone.
        updateParams.setVersion(getAppVersionName(context));
        updateParams.setChannel(ChannelUtil.getChannel());
        updateParams.setPkgname(context.getPackageName());
        x.http().post(updateParams, new SimpleCallback<UpdateResParams>() {
            @Override
            public void onSuccess(UpdateResParams result) {
                handleUpdateResult(result);
            }

            // Chooses among three outcomes. If state is true, data is non-null, shouldUpdate
            // passes and showDialog is set, the dialog is shown and the method returns early,
            // because the dialog fires the callback itself. In every other case the callback fires
            // at the end. The "already latest" toast appears only when there is no callback and
            // showDialog is true. With state true but null data, only the callback runs.
            public void handleUpdateResult(UpdateResParams updateResult) {
                LogUtils.debug("checkAppUpdate result " + GsonHolder.getGson().toJson(updateResult));
                if (updateResult.isState()) {
                    if (updateResult.getData() != null) {
                        if (shouldUpdate(updateResult.getData())) {
                            if (showDialog){
                                showUpdateDialog(updateResult.getData(), callback);
                                return;
                            }
                        } else {
                            if (callback == null && showDialog) {
                                Toast.makeText(context.getApplicationContext(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    if (callback == null && showDialog) {
                        Toast.makeText(context.getApplicationContext(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                    }
                }
                if (callback != null) {
                    callback.onUpdateFinished();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The callback is preferred over the toast, so a caller that passes a callback
                // never sees the network-error message.
                LogUtils.debug("checkAppUpdate onError " + ex);
                if (callback != null) {
                    callback.onUpdateFinished();
                } else {
                    if (showDialog){
                        Toast.makeText(context.getApplicationContext(), "网络异常，获取版本失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Needs both a server code equal to 10000 and an offered version_code newer than the installed
     * version name. Any exception thrown here returns false, so the user gets no update prompt.
     */
    private static boolean shouldUpdate(UpdateModel updateModel) {
        try {
            String currentVersion = getAppVersionName(appContext);
            LogUtils.debug("shouldUpdate !getAppVersionName(mContext).equals(spVersion)");
            if (updateModel.getCode() == 10000 && isNewerVersion(currentVersion, updateModel.getVersion_code())) {
                LogUtils.debug("shouldUpdate etrue");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("shouldUpdate e" + e);
        }
        LogUtils.debug("shouldUpdate efalse");
        return false;
    }

    /**
     * Compares the dot-separated numeric parts from left to right, treats a missing part as 0, and
     * returns at the first part that differs. Example: 1.2 against an offer of 1.2.1 compares 1=1,
     * 2=2, then 0<1, so the result is true. 1.10 against 1.9 is false because 9<10. Equal versions
     * give false. So do null input and any part that is not an integer, including an empty version
     * string, which splits to one empty part.
     */
    public static boolean isNewerVersion(String current,String potentiallyNewer){
        try {
            String[] currentVersion = current.split("\\.");
            String[] newerVersion = potentiallyNewer.split("\\.");
            for (int i = 0; i < Math.max(currentVersion.length, newerVersion.length); i++) {
                int have = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                int offered = i < newerVersion.length ? Integer.parseInt(newerVersion[i]) : 0;
                if (offered != have) {
                    return offered > have;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("shouldUpdate e" + e);
        }
        LogUtils.debug("shouldUpdate efalse");
        return false;
    }

    /**
     * Reads versionName for the context's own package. A null or empty name, or any lookup
     * failure, returns an empty string, which isNewerVersion cannot parse, so no update is
     * offered.
     */
    public static String getAppVersionName(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
            if (verName == null || verName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return verName;
    }

    /**
     * Show update dialog to notify user update app
     */
    private static void showUpdateDialog(final UpdateModel updateModel, final UpdateCallback callback) {
        // The server's detail text becomes the body of the dialog.
        String title = updateModel.getDetail();
        ConfirmDialog dialog = new ConfirmDialog(appContext, R.style.dialog, title, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, boolean confirmed) {
                if (confirmed) {
                    // The name joins the MD5 and version_code, so a file left by an earlier
                    // download of the same build is found again and different builds never share a
                    // name. Only the external cache directory is checked here.
                    String fileName = appContext.getExternalCacheDir() + File.separator + updateModel.getMd5() + "_" + updateModel.getVersion_code() + ".apk";
                    File backup = new File(fileName);
                    // The cached file is reused only when its computed MD5 matches the server's
                    // value, ignoring case. A missing file or a different hash falls through to
                    // the download branches.
                    if (backup.exists() && String.valueOf(computeFileMd5(backup)).equalsIgnoreCase(updateModel.getMd5())){
                        installApk(appContext, fileName);
                        if (callback != null) {
                            callback.onUpdateFinished();
                        }
                    } else if (isWifiConnected(appContext) || updateModel.getForce_update() == 1) {
                        downloadApk(updateModel.getPath(),updateModel.getMd5() + "_" + updateModel.getVersion_code() + ".apk", updateModel.getMd5());
                        Toast.makeText(appContext.getApplicationContext(), "正在下载...", Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.onUpdateFinished();
                        }
                    } else {
                        showWifiWarningDialog(updateModel, callback);
                    }
                    // Dismisses the update dialog after any confirm branch, including the one that
                    // has just opened the Wi-Fi warning.
                    dialog.dismiss();
                } else {
                    // Declining a forced update ends the app process, so the callback is not
                    // called on this path.
                    if (updateModel.getForce_update() == 1) {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        dialog.dismiss();
                        LogUtils.debug("showAppUpdateDialog close " + String.valueOf(callback));
                        if (callback != null) {
                            callback.onUpdateFinished();
                        }
                    }
                }
            }
        });
        // Neither the back key nor an outside touch can close the dialog, so every exit passes
        // through onConfirm and its callback handling.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Show wifi warning dialog
     */
    private static void showWifiWarningDialog(final UpdateModel updateModel, final UpdateCallback callback) {
        // Both answers fire the callback and close the dialog; only a confirmation starts the
        // download.
        ConfirmDialog dialog = new ConfirmDialog(appContext, R.style.dialog, "检测到当前网络为非wifi状态\n是否继续下载？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, boolean confirmed) {
                if (confirmed) {
                    downloadApk(updateModel.getPath(),updateModel.getMd5() + "_" + updateModel.getVersion_code() + ".apk", updateModel.getMd5());
                    Toast.makeText(appContext.getApplicationContext(), "正在下载...", Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.onUpdateFinished();
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 下载apk并保存到本地
     */
    public static void downloadApk(String url,final String fileName) {
        // Passes no MD5, so the downloaded file is installed as soon as it exists, without a hash
        // check.
        downloadApk(url, fileName, null);
    }

    /**
     * 下载apk并保存到本地，校验md5后安装
     */
    private static void downloadApk(String url, final String fileName, final String md5) {
        // Prefers the external cache directory. If resolving it throws, for example because
        // getExternalCacheDir returned null, the download is retried in the internal cache
        // directory.
        try {
            downloadFile(url, appContext.getExternalCacheDir().getAbsolutePath(), fileName, md5);
        } catch (Exception e) {
            downloadFile(url, appContext.getCacheDir().getAbsolutePath(), fileName, md5);
            LogUtils.debug("startDownLoadApp e " + e);
        }
    }

    /**
     * 根据URL下载文件保存到filePath下，并命名为fileName
     */
    private static void downloadFile(String strURL, String filePath, final String fileName) {
        downloadFile(strURL, filePath, fileName, null);
    }

    /**
     * 根据URL下载文件保存到filePath下，并命名为fileName；md5不为空时校验后再安装
     */
    private static void downloadFile(String strURL, final String filePath, final String fileName, final String md5) {
        try {
            RequestParams requestParams = new RequestParams(strURL);
            requestParams.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            // xUtils saves the body to exactly this path, and handleDownloadedFile rebuilds the
            // same path rather than using the returned File.
            requestParams.setSaveFilePath(filePath + "/" + fileName);
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    handleDownloadedFile(result);
                }

                // Installs the file if it exists. When an md5 was supplied, a missing or different
                // hash deletes the file and returns, so an APK is installed only after it matches
                // the expected hash.
                public void handleDownloadedFile(File result) {
                    String apkFilePath = filePath + "/" + fileName;
                    LogUtils.debug("downloadFile apkFilePath  " + apkFilePath);
                    File apkFile = new File(apkFilePath);
                    if (apkFile.exists()) {
                        if (md5 != null) {
                            String actualMd5 = computeFileMd5(apkFile);
                            if (actualMd5 == null || !actualMd5.equalsIgnoreCase(md5)) {
                                LogUtils.debug("downloadFile md5 mismatch " + apkFilePath);
                                apkFile.delete();
                                return;
                            }
                        }
                        installApk(appContext, apkFilePath);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Shown on the application context, so the toast does not depend on any
                    // Activity still being alive.
                    Toast.makeText(appContext.getApplicationContext(), "网络异常，下载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });
        } catch (Exception e) {
            // A failure while building the request is only logged; the user sees no toast in that
            // case.
            LogUtils.debug("downloadFile " + e);
        }
    }

    /**
     * True only when there is an active network and its type is TYPE_WIFI; having no active
     * network counts as not Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null ? ConnectivityManager.TYPE_WIFI == networkInfo.getType() : false;
    }

    /**
     * Returns null when there is no active network or when the lookup throws, and isWifiConnected
     * treats both cases the same.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * 计算md5
     */
    public static String computeFileMd5(File file) {
        // Streams the file through MD5 in 1024-byte chunks. Returns null for a path that is not a
        // regular file, or when reading fails.
        String md5 = null;
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Signum 1 makes the digest positive. The %032x pattern pads to 32 lowercase hex
            // digits, restoring leading zeros that BigInteger drops; a digest starting with byte
            // 0x0f still prints as "0f…".
            BigInteger bigInt = new BigInteger(1, digest.digest());
            md5 = String.format("%032x", bigInt);
        }
        return md5;
    }

    /**
     * 安装指定路径的apk
     */
    public static void installApk(Context context,String apkFilePath) {
        // Opens the package installer through ACTION_VIEW with the APK MIME type.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
