/*
 * Resolves the current process name by trying five strategies in a fixed order and returning the
 * first non-empty answer. isMainProcess compares that name with the package name. The strategies
 * read the Application from AppContextHolder and the "first_use" flag from SharedPrefsStore. While
 * that flag is true, and it defaults to true when unset, both the ActivityManager strategy and
 * isMainProcess return early without querying the system.
 */
package com.baidu.tzeditor.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import com.baidu.dumate.store.SharedPrefsStore;

public final class ProcessUtils {

    /**
     * 获得当前进程的名字
     *
     * @return 返回进程名
     */
    public static String getProcessName() {
        // Each fallback runs only when the previous result is null or empty, since
        // TextUtils.isEmpty treats both alike.
        String processName = getProcessNameFromSystem();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        } else {
            processName = getProcessNameFromActivityThread();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            } else {
                processName = getProcessNameFromProc();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                } else {
                    processName = getProcessNameFromActivityManager();
                    if (!TextUtils.isEmpty(processName)) {
                        return processName;
                    } else {
                        // The last strategy's result is returned unchecked, so the caller may get
                        // an empty string when every strategy fails.
                        processName = getProcessNameFromLoadedApk();
                        return processName;
                    }
                }
            }
        }
    }


    /**
     * 方法一：通过Application原生方法获取，要求API>=28
     *
     * @return 成功则返回processName，失败则返回null
     */
    public static String getProcessNameFromSystem() {
        // Application.getProcessName is a static method that exists only from API 28, so earlier
        // releases return null at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return Application.getProcessName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 方法二：通过ActivityThread类反射获取
     *
     * @return 成功则返回processName，失败则返回null
     */
    public static String getProcessNameFromActivityThread() {
        String processName = null;
        try {
            ClassLoader appClassLoader = Application.class.getClassLoader();
            // The class is loaded without initializing it, and because currentProcessName is
            // static, invoke is called with a null receiver.
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread", false, appClassLoader);
            Method method = activityThreadClazz.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object obj = method.invoke(null);
            // The instanceof check also rejects a null return, leaving processName null.
            if (obj instanceof String) {
                processName = (String) obj;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }


    /**
     * 方法三：通过读取/proc/pid/cmdline文件获取
     *
     * @return 成功则返回processName，失败则返回空字符串
     */
    public static String getProcessNameFromProc() {

        // Builds a path such as /proc/1234/cmdline for pid 1234.
        File cmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader(cmdlineFile));
            // trim() strips leading and trailing characters up to U+0020, including the NUL bytes
            // in cmdline content; an empty file makes readLine return null, and the resulting
            // exception yields "".
            String appProcessName = reader.readLine().trim();
            reader.close();
            return appProcessName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 方法四：通过ActivityManager获取
     *
     * @return 成功则返回processName，失败则返回空字符串
     */

    public static String getProcessNameFromActivityManager() {
        try {
            ActivityManager am = ((ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE));

            if (am == null) {
                return "";
            }
            // While first-use is set, the running-process query is skipped and "" is returned, so
            // getProcessName moves on to the loaded-apk strategy.
            if (SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)) {
                return "";
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
            if (runningAppProcessInfoList == null || runningAppProcessInfoList.size() == 0) {
                return "";
            }
            int pid = android.os.Process.myPid();
            // The first entry whose pid matches this process and whose name is non-null wins.
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
            return "";
        } catch (Exception e) {
            // Any failure, including a missing context, collapses to an empty string.
            return "";
        }
    }


    /**
     * 方法五：通过Application的mLoadedApk反射获取
     *
     * @return 成功则返回processName，失败则返回空字符串
     */
    public static String getProcessNameFromLoadedApk() {
        String processName = "";
        try {
            Application application = AppContextHolder.getContext();
            // getField searches only public fields, including inherited ones; a failed lookup
            // throws, is caught, and yields "".
            Field loadedApkField = application.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            // The name comes from calling getProcessName on the ActivityThread held by the loaded
            // apk, and the cast result is returned directly.
            return (String) activityThread.getClass().getDeclaredMethod("getProcessName").invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static boolean isMainProcess() {
        // On first use the process is assumed to be the main one, without resolving its name.
        if (SharedPrefsStore.getInstance().getBoolean("app_user_logic", "first_use", true)) {
            return true;
        }
        String packageName = AppContextHolder.getContext().getPackageName();
        String processName = getProcessName();
        // Secondary processes carry a suffix, so a name like com.example.app:remote does not match
        // com.example.app; a null name also compares false.
        return packageName.equals(processName);
    }
}
