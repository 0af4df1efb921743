/*
 * Downloads an update APK through the client-update library, shows the download's progress in one
 * notification and opens the system installer when the file is ready. handleIntent reads the
 * update info and target directory from the start intent. If the APK is already on disk it
 * installs it at once; otherwise it posts a notification and starts the download on a background
 * executor. downloadReceiver then turns the library's progress and status broadcasts into
 * notification updates, and its end-state branches clear the static downloading flag and stop the
 * service. Notification id 100011 and channel "9" are shared by these paths.
 */
package com.baidu.tzeditor.upgrade;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.dumate.R;
import com.baidu.tzeditor.base.model.BaseApplication;
import com.baidu.tzeditor.base.utils.AppContextHolder;
import com.baidu.tzeditor.base.utils.ExecutorUtils;
import com.baidu.tzeditor.base.utils.ToastUtils;
import com.baidu.tzeditor.base.utils.TzFileProvider;

import java.io.File;

public class UpgradeService extends Service {

    /**
     * Created lazily by createNotificationManager, which also registers the channel the builder
     * posts to; the receiver re-creates it when it is still null.
     */
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Both values come from the start intent in handleIntent; installApk reads them to build the
     * APK path and then rewrites targetPath to that full path.
     */
    public ClientUpdateInfo clientUpdateInfo;
    public String targetPath = "";
    /**
     * Static so that UpgradeUtils.canCheckUpdate and onStartCommand can see that a download is
     * running; it is set true only when handleIntent starts a download.
     */
    public static boolean downloading = false;
    /**
     * Must be assigned before createNotificationBuilder, which attaches it as the content intent;
     * it wraps an empty Intent.
     */
    public PendingIntent pendingIntent;

    public static void setUpgradeListener(UpgradeUtils.UpgradeListener listener) {
    }

    public static UpgradeUtils.UpgradeListener getUpgradeListener() {
        return null;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while the
     * service exists.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Download download = (Download) intent.getSerializableExtra("download");

            if (download == null ) {
                return;
            }

            // Drops downloads whose source key lacks this app's package name, so other downloads
            // handled by the library never touch this notification.
            if (!download.mSourceKey.contains(getApplicationContext().getPackageName())) {
                return;
            }

            // Progress needs a builder, which exists only after handleIntent started a download;
            // without one the broadcast is dropped.
            if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction()) &&
                    getNotificationBuilder(UpgradeService.this) != null) {
                int progress = intent.getIntExtra("progress", 0);
                // Progress is on a 0–100 scale; for example, progress 42 draws the bar at 42 of
                // 100 with the text "42%".
                getNotificationBuilder(UpgradeService.this).setProgress(100, progress, false);
                getNotificationBuilder(UpgradeService.this).setContentTitle(getString(R.string.upgrade_service_downloading));
                getNotificationBuilder(UpgradeService.this).setContentText(progress + "%");
                // Ongoing and not auto-cancelled, so the user cannot swipe the notification away
                // mid-download.
                getNotificationBuilder(UpgradeService.this).setOngoing(true);
                getNotificationBuilder(UpgradeService.this).setAutoCancel(false);
                getNotificationBuilder(UpgradeService.this).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                getNotificationManager(UpgradeService.this).notify(100011, getNotificationBuilder(UpgradeService.this).build());
            } else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
                // Finish removes the progress notification, stops the service and clears the flag
                // so a new check may run, then hands the APK to the installer.
                if (DownloadState.FINISH == download.getState()) { //下载完成
                    // The manager is only created in handleIntent, so it is re-created here before
                    // cancel is called on it.
                    if (getNotificationManager(UpgradeService.this) == null) {
                        setNotificationManager(UpgradeService.this, createNotificationManager());
                    }
                    getNotificationManager(UpgradeService.this).cancel(100011);
                    UpgradeService.this.stopSelf();
                    UpgradeService.downloading = false;
                    getUpgradeListener();
                    installApk();
                } else if (DownloadState.CANCEL == download.getState()) { //取消下载
                    if (getNotificationManager(UpgradeService.this) == null) {
                        setNotificationManager(UpgradeService.this, createNotificationManager());
                    }
                    getNotificationManager(UpgradeService.this).cancel(100011);
                    UpgradeService.this.stopSelf();
                    UpgradeService.downloading = false;
                    getUpgradeListener();
                } else
                if (DownloadState.FAILED == download.getState()) { //下载失败
                    // The failure notice reuses id 100011 so it replaces the bar and becomes
                    // dismissible; stopping and clearing the flag happen only inside this check,
                    // so with no builder the service keeps running and downloading stays true.
                    if (getNotificationBuilder(UpgradeService.this) != null) {
                        getNotificationBuilder(UpgradeService.this).setContentTitle(getString(R.string.app_name));
                        getNotificationBuilder(UpgradeService.this).setContentText(getString(R.string.upgrade_service_down_fail));
                        getNotificationBuilder(UpgradeService.this).setAutoCancel(true);
                        getNotificationBuilder(UpgradeService.this).setOngoing(false);
                        getNotificationBuilder(UpgradeService.this).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                        getNotificationManager(UpgradeService.this).notify(100011, getNotificationBuilder(UpgradeService.this).build());

                        UpgradeService.this.stopSelf();
                        UpgradeService.downloading = false;
                        getUpgradeListener();
                    }
                }
            } else if ("com.baidu.clientupdate.RSA.STATUS_FAIL".equals(intent.getAction())) {
                // 提示风险
                ToastUtils.showText(getString(R.string.upgrade_service_danger));
                // After a signature-check failure the warning toast is followed by the same
                // teardown as a cancel, with no install.
                if (getNotificationManager(UpgradeService.this) == null) {
                    setNotificationManager(UpgradeService.this, createNotificationManager());
                }
                getNotificationManager(UpgradeService.this).cancel(100011);
                UpgradeService.this.stopSelf();
                UpgradeService.downloading = false;
                getUpgradeListener();
            }
        }
    };

    private void startDownload() {
        // Runs on the default executor from handleIntent; results reach this service only as
        // broadcasts to downloadReceiver.
        ClientUpdater.getInstance(getApplicationContext()).startDownload(clientUpdateInfo, targetPath, true);
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Without client_info the method returns, leaving downloading false and the service not
        // stopped.
        clientUpdateInfo = (ClientUpdateInfo) intent.getSerializableExtra("client_info");
        targetPath = intent.getStringExtra("target_path");

        if (clientUpdateInfo == null) {
            return;
        }

        // The name must match the one installApk builds (targetPath/mSname.apk), so an earlier
        // completed download is installed without fetching again.
        File apk = new File(targetPath + File.separator + clientUpdateInfo.mSname + ".apk");
        if (apk.exists()) { // apk已经存在
            installApk();
        } else {
            // Set before the download begins, so onStartCommand ignores later start intents.
            downloading = true;
            if (notificationManager == null) {
                notificationManager = createNotificationManager();
            }
            // Removes any notification left under the same id, such as an earlier failure notice.
            notificationManager.cancel(100011);


            // FLAG_IMMUTABLE meets the Android 12+ rule that every PendingIntent declares its
            // mutability.
            pendingIntent = PendingIntent.getActivity( this, 100011, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            // Created after the manager, because the builder posts to channel "9", which
            // createNotificationManager registers.
            notificationBuilder = createNotificationBuilder();
            notificationManager.notify(100011, notificationBuilder.build());
            ExecutorUtils.getDefaultExecutor().execute(this::startDownload);
        }
    }


    /**
     * @return 通知builder
     */
    @SuppressLint("WrongConstant")
    public NotificationCompat.Builder createNotificationBuilder() {
        // Channel "9" must match the channel registered in createNotificationManager; on Android
        // 8+ a notification on an unregistered channel is not shown.
        notificationBuilder = new NotificationCompat.Builder(this, "9");
        notificationBuilder.setTicker(getString(R.string.upgrade_service_down_start));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setSmallIcon(AppContextHolder.getSmallIconId(this));
        notificationBuilder.setContentText(getString(R.string.upgrade_service_down_start));
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(false);

        notificationBuilder.setShowWhen(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX); //至高优先级
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);     //保密屏显示
        // On Android 8 and later the channel's settings take precedence over the builder's
        // priority, vibration and sound.
        notificationBuilder.setVibrate(new long[]{0});           //震动和响铃为空
        notificationBuilder.setSound(null);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        return notificationBuilder;
    }

    public NotificationManager createNotificationManager() {
        // Each call re-creates the group and channel; creating an existing id again does not fail,
        // so repeated calls are allowed.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String groupId = "DUCUT_" + 0;
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, "度加剪辑");  //渠道组
        notificationManager.createNotificationChannelGroup(group);

        String id = "9";  //渠道组下面的渠道
        String name = "APK下载";
        //重要等级（int）：前台用户可知
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setDescription(name);     //渠道描述
        mChannel.setGroup(groupId);          //设置channel的组ID
        mChannel.setShowBadge(true);
        mChannel.enableLights(false);       //指示灯
        mChannel.enableVibration(false);     //震动
        mChannel.setVibrationPattern(new long[]{0});
        mChannel.setSound(null, null);     //响铃
        notificationManager.createNotificationChannel(mChannel);
        return notificationManager;
    }

    /**
     * 安装应用
     */
    public void installApk() {
        // Does nothing until handleIntent has supplied both values.
        if (TextUtils.isEmpty(targetPath) || clientUpdateInfo == null) {
            return;
        }
        String newApkPath = targetPath + File.separator + clientUpdateInfo.mSname + ".apk";

        File apkFile = new File(newApkPath);
        targetPath = newApkPath;
        if (!apkFile.exists()) {
            return;
        }
        targetPath = newApkPath;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri fileUri = TzFileProvider.getFileUri(
                    BaseApplication.getContext(),
                    "com.baidu.dumate.fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            // Failures such as no activity handling the APK type are only logged.
            e.printStackTrace();
        }
    }

    /**
     * 注册下载广播接收器
     */
    public final void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
        intentFilter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");
        intentFilter.addAction("com.baidu.clientupdate.RSA.STATUS_FAIL");
        // The updater's broadcasts come from inside the app, so the receiver is not exported.
        ContextCompat.registerReceiver(this, downloadReceiver, new IntentFilter(intentFilter), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 注销下载广播接收器
     */
    public final void unregisterDownloadReceiver() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerDownloadReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While a download runs, new start intents are ignored, so they cannot replace
        // clientUpdateInfo or targetPath mid-download.
        if (downloading) {
            return super.onStartCommand(intent, flags, startId);
        }
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static accessors used by the anonymous receiver; they return the service's fields as they
     * are, which are null before handleIntent has created them.
     */
    public static NotificationCompat.Builder getNotificationBuilder(UpgradeService service) {
        return service.notificationBuilder;
    }

    public static NotificationManager getNotificationManager(UpgradeService service) {
        return service.notificationManager;
    }

    public static NotificationManager setNotificationManager(UpgradeService service, NotificationManager notificationManager) {
        service.notificationManager = notificationManager;
        return notificationManager;
    }
}
