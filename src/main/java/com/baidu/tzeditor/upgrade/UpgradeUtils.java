/*
 * Checks for a newer app version through the client-update library and, once the user confirms,
 * hands the download to UpgradeService. checkUpdate blocks overlapping checks with the static
 * checking flag and calls canCheckUpdate to check the network and set the download directory.
 * requestUpdate then installs a callback and runs doCheckUpdate on a background executor. The
 * callback stores the result in static fields, adds the version to the APK base name, and on the
 * UI thread decides whether to show UpdateDialog, partly throttled by a stored last-show time.
 * deleteOldApks prunes the download directory down to its most recent entry.
 */
package com.baidu.tzeditor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.dumate.DuMateApplication;
import com.baidu.dumate.R;
import com.baidu.tzeditor.base.model.BaseApplication;
import com.baidu.tzeditor.base.utils.AppLogger;
import com.baidu.tzeditor.base.utils.ExecutorUtils;
import com.baidu.tzeditor.base.utils.NetUtils;
import com.baidu.tzeditor.base.utils.ToastUtils;

import config.ConfigStore;

import device.OffsetDelta;

import widget.UpdateDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

import config.CloudConfig;

/**
 * APK更新检测逻辑业务类
 */
public class UpgradeUtils {
    /**
     * Set lazily to "<external files dir>/apk" by canCheckUpdate or deleteOldApks; stays unset
     * when the external files dir is null.
     */
    public static String apkDir;
    /**
     * requestUpdate assigns it and doCheckUpdate passes it to the library, so it must be set
     * before doCheckUpdate runs.
     */
    public static IClientUpdaterCallback updaterCallback;

    /**
     * Compared against the lower-cased network type in canCheckUpdate.
     */
    public static String NETWORK_WIFI = "wifi";
    public static String NETWORK_4G = "4g";
    public static String NETWORK_5G = "5g";

    /**
     * True from the start of checkUpdate until a library callback or a dialog button resets it, or
     * canCheckUpdate refuses.
     */
    public static boolean checking;
    public static ClientUpdateInfo updateInfo;
    public static RuleInfo ruleInfo;
    /**
     * Set true when the server status is "1"; nothing in this class resets it.
     */
    public static boolean hasNewVersion;

    public static void cleanApkCache() {
        deleteOldApks();
    }

    /**
     * Returns the value passed in so the call can be used as an expression.
     */
    public static boolean setChecking(boolean checking) {
        UpgradeUtils.checking = checking;
        return checking;
    }

    public static RuleInfo setRuleInfo(RuleInfo ruleInfo) {
        UpgradeUtils.ruleInfo = ruleInfo;
        return ruleInfo;
    }

    public static void checkUpdate(Activity activity, boolean showTip, boolean showDialog,
                                   boolean fromUserCenter, UpgradeUtils.UpgradeListener listener) {
        if (activity == null) {
            return;
        }
        // A request made while a check is pending is refused, with a toast only when showTip is
        // set.
        if (checking) {
            if (showTip) {
                ToastUtils.showRes(R.string.have_updating);
            }
            return;
        }
        checking = true;
        // The flag is set before this check and cleared again if the check refuses, so a refused
        // check does not block later ones.
        if (!canCheckUpdate(activity, showTip)) {
            checking = false;
            return;
        }

        requestUpdate(activity, showDialog, showTip, fromUserCenter);
        if (listener != null) {
            UpgradeService.setUpgradeListener(listener);
        }

        // Pruning runs on the background executor alongside the update check.
        ExecutorUtils.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                cleanApkCache();
            }
        });
    }

    /**
     * 能否检查更新
     *
     * @param activity activity
     * @param showTip  是否显示提示
     * @return true/false
     */
    public static boolean canCheckUpdate(Activity activity, boolean showTip) {
        // A running download in UpgradeService blocks a new check.
        if (UpgradeService.downloading) {
            if (showTip) {
                ToastUtils.showRes(R.string.have_updating);
            }
            return false;
        }
        if (!NetUtils.isNetworkAvailable()) {
            if (showTip) {
                ToastUtils.showRes(R.string.network_error_tips);
            }
            return false;
        }

        // 仅在wifi、4g、5g网络下检查更新
        String networkType = com.baidu.tzeditor.base.utils.NetUtils.getNetworkType(activity);
        // If networkType is null, toLowerCase throws and the catch logs it; null then matches none
        // of the three types, so the check is refused.
        try {
            networkType = networkType.toLowerCase(Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, "WIFI" lowers to "wifi" and passes, while "3g" is refused.
        if (!(TextUtils.equals(NETWORK_WIFI, networkType) ||
                TextUtils.equals(NETWORK_4G, networkType) ||
                TextUtils.equals(NETWORK_5G, networkType))) {
            if (showTip) {
                ToastUtils.showRes(R.string.network_invalid_wifi_tips);
            }
            return false;
        }

        // The method still returns true when there is no external files dir, leaving apkDir unset.
        if (TextUtils.isEmpty(apkDir)) {
            File apkDirFile = DuMateApplication.getApplicationInstance().getExternalFilesDir(null);
            if (apkDirFile != null) {
                apkDir = apkDirFile.getAbsolutePath() + File.separator + "apk";
            }
        }
        return true;
    }

    public static void requestUpdate(Activity activity, boolean showDialog, boolean showTip, boolean fromUserCenter) {
        // A soft reference lets the Activity be collected while the check is in flight; if it is
        // gone when results arrive, nothing is shown.
        final SoftReference<Activity> activityRef = new SoftReference<>(activity);
        updaterCallback = new IClientUpdaterCallback() {
            @Override
            public void onCompleted(ClientUpdateInfo info, RuleInfo rules) {
                // Each callback clears checking first, so a later check can start even when the
                // result is discarded.
                setChecking(false);
                updateInfo = info;
                if (null == updateInfo || activityRef.get() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(updateInfo.mVername)) {
                    // Makes the file name version-specific: mSname "app" with mVername "1.2.3"
                    // becomes "app_1_2_3", the name UpgradeService uses to find an existing APK.
                    updateInfo.mSname = updateInfo.mSname + "_" + updateInfo.mVername.replace(".", "_");
                }
                setRuleInfo(rules);
                // An update counts only when version name, version code and download URL are all
                // non-empty.
                boolean hasUpdate = !(TextUtils.isEmpty(updateInfo.mVername)
                        || TextUtils.isEmpty(updateInfo.mVercode)
                        || TextUtils.isEmpty(updateInfo.mDownurl));
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasUpdate) {
                            // 有更新
                            if (!fromUserCenter) {
                                // isCheckDue runs whenever an update is found outside the user
                                // center, so when due it stores a new last-show time even if no
                                // dialog is then shown.
                                boolean shouldDue = shouldCheckUpdate();
                                // 要求弹窗，或强制更新且已到提醒间隔时，显示更新弹窗。
                                if (showDialog || ("1".equals(updateInfo.mIsForceUpdate) && shouldDue)) {
                                    showUpdateDialog(activityRef.get());
                                }
                            }
                            // 当前版本存在更新标志
                            if ("1".equals(updateInfo.mStatus)) {
                                hasNewVersion = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(JSONObject errorInfo) {
                setChecking(false);
            }

            @Override
            public void onException(JSONObject errInfo) {
                setChecking(false);
                // Only a connect timeout is reported, and only when showTip is set; other errors
                // stay silent.
                if (errInfo != null && errInfo.toString().contains("ConnectTimeoutException") && showTip) {
                    if (activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showRes(R.string.updating_timeout);
                        }
                    });

                }
            }

            @Override
            public void onFetched(JSONObject resp) {
                setChecking(false);
                AppLogger.log("UpgradeUtils", "result: " + resp.toString());
            }
        };
        // The library call runs on the default executor, keeping network I/O off the UI thread.
        ExecutorUtils.getDefaultExecutor().execute(() -> doCheckUpdate());
    }

    public static void showUpdateDialog(Activity activity) {
        showDialog(activity);
    }

    public static void showDialog(Activity activity) {
        // A finishing or destroyed activity cannot host a dialog window.
        if (updateInfo == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        UpdateDialog mDialog = new UpdateDialog(activity, updateInfo, new UpdateDialog.DialogListener() {
            @Override
            public void onCancel() {
                setChecking(false);
            }

            @Override
            public void onConfirm() {
                // Starts the download with no listener.
                downloadApk(activity, updateInfo, null);
                setChecking(false);
            }
        });
        mDialog.show();
        mDialog.setOnDismissListener(dialog -> onUpdateDialogDismiss(dialog));
    }

    public static void onUpdateDialogDismiss(DialogInterface dialog) {
    }

    public static boolean isCheckDue() {
        long currTime = System.currentTimeMillis();
        long lastTime = getLastShowTime();
        long checkIntervalTime = CloudConfig.getInstance().getUpdateCheckIntervalDays();
        // Days to milliseconds: 3 days gives 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. With no
        // stored time, lastTime is 0, so the first check is due.
        long intervalTime = checkIntervalTime * 24 * 60 * 60 * 1000;
        // 上次检查时间与当前时间差不超配置时间，本次暂停检查更新
        if ((currTime - lastTime) < intervalTime) {
            return false;
        }
        // When due, the current time is stored, which starts a new interval.
        saveLastShowTime();
        return true;
    }

    public static boolean shouldCheckUpdate() {
        return isCheckDue();
    }

    public static long getLastShowTime() {
        return ConfigStore.getInstance().getLong("app_user_logic", "last_show_time", 0L);
    }

    public static void saveLastShowTime() {
        ConfigStore.getInstance().putLong("app_user_logic", "last_show_time", System.currentTimeMillis());
    }

    public static void deleteOldApks() {
        if (TextUtils.isEmpty(apkDir)) {
            File apkDirFile = DuMateApplication.getApplicationInstance().getExternalFilesDir(null);
            if (apkDirFile == null) {
                return;
            }
            apkDir = apkDirFile.getAbsolutePath() + File.separator + "apk";
        }
        File apkDirFile = new File(apkDir);
        // listFiles returns null when the directory does not exist; with zero or one entries there
        // is nothing to prune.
        File[] files = apkDirFile.listFiles();
        if (files == null || files.length <= 1) {
            return;
        }
        // Sorts newest first by descending lastModified.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                long firstModified = first.lastModified();
                long secondModified = second.lastModified();
                return Long.compare(secondModified, firstModified);
            }
        });
        // leave latest, delete others
        for (int i = files.length - 1; i > 0; --i) {
            File file = files[i];
            if (file == null || !file.isFile()) {
                continue;
            }
            file.delete();
        }
    }

    public static void downloadApk(Context context, ClientUpdateInfo updateInfo,
                                   UpgradeListener listener) {
        // Builds the same name UpgradeService checks; the toast appears only when a fresh download
        // is needed.
        String fileName = apkDir + File.separator + updateInfo.mSname + ".apk";
        File apk = new File(fileName);
        if (!apk.exists()) {
            ToastUtils.showRes(R.string.upgrade_service_downloading_tips);
        }
        if (listener != null) {
            UpgradeService.setUpgradeListener(listener);
        }

        // UpgradeService reads "client_info" and "target_path" from this intent and ignores it
        // while a download is already running.
        Intent intent = new Intent(context, UpgradeService.class);
        intent.putExtra("client_info", updateInfo);
        intent.putExtra("target_path", apkDir);
        context.startService(intent);
    }

    /*
     * host client check update
     * **/
    public static void doCheckUpdate() {
        // Configures the shared ClientUpdater instance on every call before checking; the results
        // go to updaterCallback.
        ClientUpdater clientUpdater = ClientUpdater.getInstance(BaseApplication.getContext());
        clientUpdater.setUseCFG(false);
        clientUpdater.setDownloadPublicKey(true);
        clientUpdater.setOsName("ducut");
        clientUpdater.setTypeId("0");
        clientUpdater.setUseRSA(true);
        clientUpdater.setFrom(OffsetDelta.getChannel(BaseApplication.getContext()));
        clientUpdater.setFileProvider("com.baidu.dumate.fileProvider");
        clientUpdater.checkUpdate(updaterCallback);
    }

    /**
     * Passed through checkUpdate and downloadApk to UpgradeService.setUpgradeListener; it declares
     * no methods.
     */
    public interface UpgradeListener {
    }
}
