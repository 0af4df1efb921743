// Stand-in for the Baidu Push SDK's message receiver base (Baidu Push SDK, not served). The SDK's
// push channel delivers bind results, messages and notifications to these callbacks; no push
// channel exists in this build, so only a test's own call to deliver() hands the app's receiver
// (the one its manifest names) a notification, as a broadcast that onReceive passes on.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.stub.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.stub.NOTIFICATION_CLICKED";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESCRIPTION = "description";
    private static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    /** Sends [action] with the notification's fields to the app's own receiver; false when the manifest names none. */
    public static boolean deliver(Context context, String action, String title, String description,
            String customContentString) throws PackageManager.NameNotFoundException {
        ActivityInfo[] receivers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        for (ActivityInfo receiver : receivers == null ? new ActivityInfo[0] : receivers) {
            Class<?> type;
            try {
                type = Class.forName(receiver.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (PushMessageReceiver.class.isAssignableFrom(type)) {
                context.sendBroadcast(new Intent(action).setClassName(context.getPackageName(), receiver.name)
                        .putExtra(EXTRA_TITLE, title)
                        .putExtra(EXTRA_DESCRIPTION, description)
                        .putExtra(EXTRA_CUSTOM_CONTENT, customContentString));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String description = intent.getStringExtra(EXTRA_DESCRIPTION);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_NOTIFICATION_ARRIVED.equals(intent.getAction())) {
            onNotificationArrived(context, title, description, custom);
        } else if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationClicked(context, title, description, custom);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString, int errorCode);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);
}
