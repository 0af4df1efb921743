/*
 * Runtime permission helpers. Permissions are named by group ("STORAGE") or by their manifest
 * name. Checks use the Application context. A Builder collects the permissions and the callbacks,
 * then request asks only for the missing ones through the resumed activity's
 * ActivityResultRegistry. The answer is split into granted, denied and denied-with-"don't ask
 * again" and handed to both callback types. AppContextHolder must be initialised, because both the
 * context and the resumed activity come from it.
 */
package com.baidu.tzeditor.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions by group name ("STORAGE"): checks, a request made from the resumed activity,
 * and the app's system settings page.
 */
public final class PermissionUtils {

    /** Result of {@link #permission}: {@code noMorePromptList} holds those denied with "don't ask again". */
    public interface Callback {
        /**
         * isPartial is true when only some permissions were granted; it is false when all were
         * granted.
         */
        void onGranted(List<String> grantedList, boolean isPartial);

        void onDenied(List<String> deniedList, List<String> noMorePromptList);
    }

    /** Result of {@link #request}: {@code permissionsDeniedForever} holds those denied with "don't ask again". */
    public interface PermissionCallback {
        /**
         * isAll has the opposite sense to Callback's isPartial: it is true when every permission
         * was granted.
         */
        void onGranted(List<String> permissionsGranted, boolean isAll);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Gives each registry registration its own key, so concurrent requests do not collide.
     */
    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger();

    private PermissionUtils() {
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean isGranted(String... permissions) {
        return hasPermissions(permissions);
    }

    /**
     * True only when every listed permission is granted; an empty list returns true.
     */
    public static boolean hasPermissions(String... permissions) {
        Context context = AppContextHolder.getContext();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as request; both return a new Builder.
     */
    public static Builder permission(String... groups) {
        return new Builder(groups);
    }

    public static Builder request(String... groups) {
        return new Builder(groups);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the Application context, not an activity, starts
     * the settings screen.
     */
    public static void launchAppDetailsSettings() {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppSettings() {
        launchAppDetailsSettings();
    }

    public static final class Builder {

        private final List<String> permissions = new ArrayList<>();
        private Callback callback;
        private PermissionCallback permissionCallback;

        /**
         * "STORAGE" expands to the read and write storage permissions. Any other string is kept as
         * a permission name, and duplicates are kept too.
         */
        Builder(String... groups) {
            for (String group : groups) {
                if ("STORAGE".equals(group)) {
                    Collections.addAll(permissions, getStoragePermissions());
                } else {
                    permissions.add(group);
                }
            }
        }

        /**
         * Both callback types can be set on one builder, and each set callback is told the result.
         */
        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder callback(PermissionCallback callback) {
            this.permissionCallback = callback;
            return this;
        }

        /**
         * Same as request.
         */
        public void execute() {
            request();
        }

        /**
         * Asks for the permissions not yet granted, from the resumed activity. Without one (or
         * when it is not a ComponentActivity) every missing permission is reported denied.
         */
        public void request() {
            // Only the permissions not yet granted are put to the user.
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(permission)) {
                    missing.add(permission);
                }
            }
            // Nothing missing: every permission is reported granted without showing any dialog.
            if (missing.isEmpty()) {
                deliver(new ArrayList<>(permissions), new ArrayList<String>(), new ArrayList<String>());
                return;
            }
            // The request must be launched from an activity; with none resumed, or one that is not
            // a ComponentActivity, the missing permissions are reported denied, none of them as
            // permanent.
            final Activity top = AppContextHolder.getResumedActivity();
            if (!(top instanceof ComponentActivity)) {
                deliver(grantedOf(missing), missing, new ArrayList<String>());
                return;
            }
            // The lambda is created before the launcher exists, so it reaches the launcher through
            // this one-slot array in order to unregister it.
            final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
            // Registering by key on the registry ties the result to this request; each request
            // gets a fresh key.
            holder[0] = ((ComponentActivity) top).getActivityResultRegistry().register(
                    "PermissionUtils#" + REQUEST_SEQ.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // Unregistering on the first result frees the key, so registrations do not
                        // pile up in the activity's registry.
                        holder[0].unregister();
                        List<String> denied = new ArrayList<>();
                        List<String> deniedForever = new ArrayList<>();
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            // Any value other than TRUE, including null, counts as denied.
                            if (!Boolean.TRUE.equals(entry.getValue())) {
                                denied.add(entry.getKey());
                                // A denied permission for which the system no longer wants a
                                // rationale is treated as denied with "don't ask again".
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(top, entry.getKey())) {
                                    deniedForever.add(entry.getKey());
                                }
                            }
                        }
                        // Granted is the full list minus the denied ones, so permissions granted
                        // before the request are included. With [A, B, C], A already granted and C
                        // denied, granted is [A, B] and denied is [C].
                        deliver(grantedOf(denied), denied, deniedForever);
                    });
            holder[0].launch(missing.toArray(new String[0]));
        }

        /**
         * removeAll drops every occurrence, so a duplicated permission that was denied leaves no
         * copy in the granted list.
         */
        private List<String> grantedOf(List<String> denied) {
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(denied);
            return granted;
        }

        /**
         * all is true when nothing was denied. When some were denied, onGranted runs only if at
         * least one permission was granted, and it runs before onDenied.
         */
        private void deliver(List<String> granted, List<String> denied, List<String> deniedForever) {
            boolean all = denied.isEmpty();
            if (callback != null) {
                if (all) {
                    // Callback gets isPartial false when everything was granted.
                    callback.onGranted(granted, false);
                } else {
                    if (!granted.isEmpty()) {
                        callback.onGranted(granted, true);
                    }
                    callback.onDenied(denied, deniedForever);
                }
            }
            if (permissionCallback != null) {
                if (all) {
                    // PermissionCallback gets isAll true for the same case.
                    permissionCallback.onGranted(granted, true);
                } else {
                    if (!granted.isEmpty()) {
                        permissionCallback.onGranted(granted, false);
                    }
                    // PermissionCallback takes the "don't ask again" list first and the full
                    // denied list second, which is the reverse of Callback's order.
                    permissionCallback.onDenied(deniedForever, denied);
                }
            }
        }
    }
}
