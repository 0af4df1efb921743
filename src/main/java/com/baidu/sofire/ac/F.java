/*
 * Implements FI as a process-wide singleton that plugin code calls for host services: symmetric
 * and native encryption, plugin metadata lookups, reflective method calls into plugins,
 * preferences, status flags, device identifiers and event reports. Most methods read a static
 * singleton such as PluginManager.instance, Reporter.instance, StatusStore.instance or a
 * ReportConfig map. When that singleton is absent, or a call throws, they return a fixed fallback
 * such as an empty array, an empty string, null or a negative code, so callers get a value instead
 * of an exception. What a caller sees therefore depends on whether those singletons have already
 * been set up elsewhere in the process.
 */
package com.baidu.sofire.ac;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sofire.a.Diagnostics;
import com.baidu.sofire.report.PluginClassLoader;
import com.baidu.sofire.report.PluginManager;
import com.baidu.sofire.report.ReceiverRegistration;
import com.baidu.sofire.report.ReflectionInvoker;
import com.baidu.sofire.report.ReportConfig;
import com.baidu.sofire.report.Reporter;
import com.baidu.sofire.c.StatusStore;
import com.baidu.sofire.core.ApkInfo;
import com.baidu.sofire.jni.Asc;
import com.baidu.sofire.k.PreferenceStore;
import com.baidu.sofire.m.ConfigManager;
import com.baidu.sofire.m.CryptoUtil;
import com.baidu.sofire.m.DeviceKeyProvider;
import com.baidu.sofire.m.DeviceSignature;
import com.baidu.sofire.m.OaidListener;
import com.baidu.sofire.m.OaidProvider;
import com.baidu.sofire.m.PermissionChecker;
import com.baidu.sofire.m.RunModeChecker;
import com.baidu.sofire.m.SdkUtils;
import com.baidu.sofire.m.ThrowableRecorder;
import com.baidu.sofire.rp.Report;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class F implements FI {

    private static F instance;
    private static Asc sAsc = null;

    private F() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized F getInstance() {
        if (instance == null) {
            instance = new F();
        }
        return instance;
    }

    @Override
    public byte[] ad(byte[] data, byte[] key) {
        try {
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            }
            byte[] res = null;
            try {
                res = CryptoUtil.decrypt(key,data,true);
            } catch (Throwable e) {
                int level = Diagnostics.logLevel;
            }
            if (res == null || res.length == 0) {
                return new byte[0];
            }
            return res;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return new byte[0];
    }

    @Override
    public byte[] ae(byte[] data, byte[] key) {
        try {
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            }
            byte[] res = null;
            try {
                res = CryptoUtil.encrypt(key,data,true);
            } catch (Throwable e) {
                int level = Diagnostics.logLevel;
            }
            if (res == null || res.length == 0) {
                return new byte[0];
            }
            return res;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return new byte[0];
    }

    @Override
    public boolean chh(Context context, String type) {
        return true;
    }

    @Override
    public void cm(String className, String packageName, String method, Callback callback, Class<?>[] paramType, Object... param) {
        try {
            if (TextUtils.isEmpty(className) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(method)) {
                if (callback == null) return;
                callback.onEnd();
                return;
            }
            PluginManager pluginManager = PluginManager.instance;
            if (pluginManager == null) {
                if (callback == null) return;
                callback.onEnd();
                return;
            }
            ApkInfo apkInfo = pluginManager.getApkInfo(packageName);
            ApkInfo infoByClass = pluginManager.getApkInfo(className);
            if (infoByClass == null || apkInfo == null) {
                if (callback == null) return;
                callback.onEnd();
                return;
            }
            try {
                // Load the plugin's entry class and call the method on its singleton
                Class<?> clzss = ((PluginClassLoader) apkInfo.classLoader).loadPluginClass(SdkUtils.resolveClassName(apkInfo.es));
                // getInstance is looked up with a Context parameter but invoked with a null
                // argument; the class is passed as the receiver, which a static method ignores.
                Method mGetInstance = clzss.getDeclaredMethod("getInstance", Context.class);
                Object obj = mGetInstance.invoke(clzss, new Object[]{null});
                Object res = ReflectionInvoker.invoke(obj, method, paramType, param);
                if (callback != null) {
                    callback.onEnd(res);
                }
            } catch (Throwable e) {
                if (callback == null) return;
                callback.onEnd();
            }
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public Pair<Integer, Object> cmsi(int sid, String method, Class<?>[] paramType, Object... param) {
        try {
            Reporter reporter = Reporter.instance;
            if (reporter == null) {
                return new Pair<Integer, Object>(4, null);
            }
            return reporter.callMethod(sid, method, paramType, param);
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return new Pair<Integer, Object>(3, null);
    }

    @Override
    public boolean cp(Context context) {
        // A null context gives false without asking PermissionChecker.
        if (context == null) return false;
        return PermissionChecker.check(context);
    }

    @Override
    public int fg() {
        return RunModeChecker.isActive()?2:1;
    }

    @Override
    public Context gct() {
        if (Reporter.instance == null) return null;
        return Reporter.context;
    }

    @Override
    public String gdtk(Context context) {
        return DeviceKeyProvider.getToken(context);
    }

    @Override
    public SharedPreferences getCustomMutiProcessSharedPreferences(Context context, String key) {
        if (context == null) return null;
        return PreferenceStore.getInstance(context).getPreferences(key);
    }

    @Override
    public Pair<Boolean, DeviceInfoCallback> getDeviceInfoCallback() {
        return new Pair<Boolean, DeviceInfoCallback>(false, RunModeChecker.deviceInfoCallback);
    }

    @Override
    public SharedPreferences getPlatformPrivateSharedPreferences(Context context) {
        if (context == null) return null;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        return preferenceStore.privatePreferences;
    }

    @Override
    public SharedPreferences getPlatformSharedSharedPreferences(Context context) {
        if (context == null) return null;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        return preferenceStore.sharedPreferences;
    }

    @Override
    public Map<Long, Throwable> gg() {
        boolean enabled = ThrowableRecorder.enabled;
        ConcurrentHashMap<Long, Throwable> result = new ConcurrentHashMap<>();
        result.putAll(ThrowableRecorder.globalErrors);
        ThrowableRecorder.globalErrors.clear();
        return result;
    }

    @Override
    public Map<Long, Throwable> gi() {
        boolean enabled = ThrowableRecorder.enabled;
        ConcurrentHashMap<Long, Throwable> result = new ConcurrentHashMap<>();
        result.putAll(ThrowableRecorder.internalErrors);
        ThrowableRecorder.internalErrors.clear();
        return result;
    }

    @Override
    public String gm(String key, String ver) {
        try {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(ver)) {
                return "-1";
            }
            PluginManager pluginManager = PluginManager.instance;
            if (pluginManager == null) {
                return "-2";
            }
            ApkInfo apkInfo = pluginManager.getApkInfo(key);
            if (apkInfo == null) {
                return "-3";
            }
            if (!ver.equals(apkInfo.versionName)) {
                return "-4";
            }
            String md5 = apkInfo.apkMD5;
            Map<String, String> md5Map = ReportConfig.apkMd5Map;
            if (md5Map != null) {
                // An override is looked up in apkMd5Map under the key and version joined with no
                // separator: key "a" with version "1.0" reads entry "a1.0". A non-empty stored
                // value replaces apkMD5.
                String saveKey = apkInfo.key + apkInfo.versionName;
                String saveMd5 = md5Map.get(saveKey);
                if (!TextUtils.isEmpty(saveMd5)) {
                    md5 = saveMd5;
                }
            }
            return md5;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return "-5";
    }

    @Override
    public String goh(Context context) {
        if (PluginManager.getInstance(context).isEnabled()) {
            return OaidProvider.getOaid(context);
        }
        return "";
    }

    @Override
    public String gom(Context context) {
        if (PluginManager.getInstance(context).isEnabled()) {
            String oaid;
            // Holding the OaidProvider class lock for the whole fetch makes concurrent callers run
            // one after another, each with its own result array.
            synchronized (OaidProvider.class) {
                Object state = OaidProvider.state;
                try {
                    // A failure to load the native library is ignored here; the class probe below
                    // decides whether the SDK can be used.
                    System.loadLibrary("msaoaidsec");
                } catch (Throwable e) {
                    int level = Diagnostics.logLevel;
                }
                boolean sdkAvailable;
                try {
                    // Touching both SDK classes throws if they are not on the classpath, which
                    // turns sdkAvailable false and makes the result an empty string.
                    MdidSdkHelper.class.toString();
                    IIdentifierListener.class.toString();
                    sdkAvailable = true;
                } catch (Throwable e) {
                    int level = Diagnostics.logLevel;
                    sdkAvailable = false;
                }
                if (!sdkAvailable) {
                    oaid = "";
                } else {
                    try {
                        // One-element arrays let the OaidListener write the identifier and the
                        // done flag back into this frame.
                        String[] result = {""};
                        boolean[] done = {false};
                        // Only this init result leads to waiting for the listener
                        if (MdidSdkHelper.InitSdk(context, false, new OaidListener(result, done)) != 1008610) {
                            // Marking done skips the wait, and result[0] is read at once.
                            done[0] = true;
                        }
                        if (!done[0]) {
                            try {
                                // The wait ends when waitLock is notified or when timeoutMillis
                                // elapses; an interrupt is ignored, and result[0] is read in every
                                // case.
                                synchronized (OaidProvider.waitLock) {
                                    OaidProvider.waitLock.wait(OaidProvider.timeoutMillis.longValue());
                                }
                            } catch (InterruptedException e) {
                                int level = Diagnostics.logLevel;
                            }
                        }
                        // Still an empty string if the listener never wrote a value before this
                        // point.
                        oaid = result[0];
                    } catch (Throwable e) {
                        int level = Diagnostics.logLevel;
                        oaid = "";
                    }
                }
            }
            return oaid;
        }
        return "";
    }

    @Override
    public Map<Integer, String> gpd() {
        try {
            StatusStore statusStore = StatusStore.instance;
            if (statusStore == null) {
                return null;
            }
            return statusStore.getStatusMap();
        } catch (Throwable e1) {
            int level = Diagnostics.logLevel;
        }
        return null;
    }

    @Override
    public String gpi(String key) {
        try {
            Map<String, String> confMap = ReportConfig.configMap;
            if (confMap == null) {
                return null;
            }
            return confMap.get(key);
        } catch (Throwable e1) {
            int level = Diagnostics.logLevel;
        }
        return null;
    }

    @Override
    public String gs(String key) {
        try {
            PluginManager pluginManager = PluginManager.instance;
            if (pluginManager == null) {
                return "";
            }
            ApkInfo apkInfo = pluginManager.getApkInfo(key);
            if (apkInfo == null) {
                return "";
            }
            return apkInfo.libPath;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return "";
    }

    @Override
    public String gsv() {
        return "3.7.1.8";
    }

    @Override
    public String gta(Context context) {
        return "";
    }

    @Override
    public String gzd(Context context) {
        if (context == null) return "";
        return DeviceSignature.get(context);
    }

    @Override
    public String p(String key) {
        try {
            PluginManager pluginManager = PluginManager.instance;
            ApkInfo apkInfo = pluginManager.apkInfoMap.get(key);
            if (apkInfo == null) {
                return null;
            }
            return apkInfo.pkgPath;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return "";
    }

    @Override
    public void r(String key, IntentFilter intentFilter, String receiver, String permission) {
        try {
            if (TextUtils.isEmpty(key) || intentFilter == null || TextUtils.isEmpty(receiver) || TextUtils.isEmpty(permission)) {
                return;
            }
            PluginManager pluginManager = PluginManager.instance;
            if (pluginManager != null) {
                pluginManager.registerReceiver(new ReceiverRegistration(key, intentFilter, receiver, permission));
            }
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public byte[] rd(byte[] data, byte[] key) {
        try {
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            }
            byte[] res = null;
            try {
                if (CryptoUtil.asc != null) {
                    res = CryptoUtil.asc.dr(data, key);
                    if (res == null || res.length <= 0) {
                        res = new byte[0];
                    }
                }
            } catch (Throwable e) {
                int level = Diagnostics.logLevel;
                res = new byte[0];
            }
            if (res == null || res.length == 0) {
                return new byte[0];
            }
            return res;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return new byte[0];
    }

    @Override
    public byte[] re(byte[] data, byte[] key) {
        try {
            if (key == null || key.length <= 0 || data == null || data.length <= 0) {
                return new byte[0];
            }
            byte[] res = null;
            try {
                if (CryptoUtil.asc != null) {
                    res = CryptoUtil.asc.ar(data, key);
                    if (res == null || res.length <= 0) {
                        res = new byte[0];
                    }
                }
            } catch (Throwable e) {
                int level = Diagnostics.logLevel;
                res = new byte[0];
            }
            if (res == null || res.length == 0) {
                return new byte[0];
            }
            return res;
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
        return new byte[0];

    }

    @Override
    public void rf(Context context) {
        if (context == null) return;
        try {
            ConfigManager.getInstance(context).submit(new U(context.getApplicationContext(),5,true));
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public void s(int key, boolean value) {
        try {
            StatusStore statusStore = StatusStore.instance;
            if (statusStore == null) {
                return;
            }
            statusStore.setStatus(key,value?1:0);
        } catch (Throwable e1) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public void sdts(int key) {
        DeviceKeyProvider.mode = key;
    }

    @Override
    public void sp(String key, boolean value) {
        try {
            StatusStore statusStore = StatusStore.instance;
            if (statusStore == null) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("s", value?1:0);
            SQLiteDatabase db = statusStore.database;
            db.update("pgn",contentValues,"p=? and n=1",new String[]{key});
        } catch (Throwable e1) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public void sse(Context context, String eid, Map<String, Object> data, boolean useNativeToken) {
        SdkUtils.sendEvent(context, eid, data, useNativeToken);
    }

    @Override
    public void sser(Context context, String eid, Map<String, Object> data) {
        if (TextUtils.isEmpty(eid)) {
            return;
        }
        try {
            JSONObject dataObj = new JSONObject();
            JSONObject commonObj = new JSONObject();
            commonObj.put("0", System.currentTimeMillis());
            commonObj.put("1","");
            commonObj.put("2","");
            String[] kp = SdkUtils.getKeyPair(context);
            // The token is kp[0] only when the key pair has exactly two non-empty entries;
            // otherwise the literal "3" is sent. If getKeyPair throws or returns null, the catch
            // ends the call and nothing is reported.
            boolean vkp = (kp.length == 2 && !TextUtils.isEmpty(kp[0]) && !TextUtils.isEmpty(kp[1]));
            String token = "3";
            if (vkp) {
                token = kp[0];
            }
            commonObj.put("3",token);
            commonObj.put("4",0);
            commonObj.put("5",0);
            commonObj.put("6",1);
            commonObj.put("7",0);
            commonObj.put("8","sofire");
            commonObj.put("9","3.7.1.8");
            commonObj.put("10",eid);
            dataObj.put("Common_section",commonObj);
            // Null or empty data still produces an empty Module_section object, so that section is
            // always present.
            if (data != null && data.size() > 0) {
                JSONObject mObj = new JSONObject(data);
                dataObj.put("Module_section",mObj);
            } else {
                JSONObject mObj = new JSONObject();
                dataObj.put("Module_section",mObj);
            }
            Report r = Report.getInstance(context);
            r.sr(dataObj.toString());
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public void u(String key) {
        try {
            Reporter.instance.removePlugin(key);
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }

    @Override
    public void ur(String key, IntentFilter intentFilter, String receiver, String permission) {
        try {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(receiver) || TextUtils.isEmpty(permission)) {
                return;
            }
            PluginManager pluginManager = PluginManager.instance;
            if (pluginManager != null) {
                pluginManager.unregisterReceiver(new ReceiverRegistration(key, intentFilter, receiver, permission));
            }
        } catch (Throwable e) {
            int level = Diagnostics.logLevel;
        }
    }
}
