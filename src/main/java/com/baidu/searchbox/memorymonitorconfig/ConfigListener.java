/*
 * Keeps the memory-monitor settings in step with the server through the mem_config update action.
 * addPostData sends the locally stored config version with the update request. executeCommand
 * handles the returned payload: when its version differs from the local one, it writes the version
 * and every threshold and control value into MemoryKV, where MemoryInfoUtils reads the thresholds.
 * getLocalVersion is the single source of the local version for both paths.
 */
package com.baidu.searchbox.memorymonitorconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.net.update.CommandPostData;
import com.baidu.searchbox.net.update.v2.ActionData;
import com.baidu.searchbox.net.update.v2.JSONObjectCommandListener;
import com.baidu.searchbox.net.update.v2.UpdateAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the mem_config action in the performance module through UpdateAction.
 */
@UpdateAction(action = MemoryKV.Constants.ACTION,
        module = "performance")
public class ConfigListener extends JSONObjectCommandListener {
    private static final String TAG = "MemoryConfigListener";
    private static final boolean DEBUG = AppConfig.isDebug();

    /**
     * Acts only for the mem_config action with a non-empty preset and a postData carrying a
     * version object; otherwise postData is left untouched.
     */
    @Override
    public void addPostData(Context context, String preset, String action, CommandPostData postData) throws JSONException { //上传本地保存的版本号到服务端，版本号不一致则拉去最新配置
        if (!TextUtils.isEmpty(preset) && !TextUtils.isEmpty(action) && postData != null && postData.getVersion() != null
                && MemoryKV.Constants.ACTION.equals(action)) {
            String memConfigVersion = getLocalVersion(context, preset, action);
            postData.getVersion().put(action, memConfigVersion);
        }
    }

    /**
     * Returns false when the action, preset or data do not match, or when the server version
     * equals the local one. It returns true otherwise, including when the version or payload is
     * empty and nothing is saved.
     */
    @Override
    public boolean executeCommand(Context context, String preset, String action, ActionData<JSONObject> ad) { //最新配置下载下来之后的处理逻辑
        if (ad != null && ad.data != null && MemoryKV.Constants.ACTION.equals(action) && !TextUtils.isEmpty(preset)) {
            if (DEBUG) {
                Log.d(TAG, "executeCommand: " + ad.data.toString());
            }
            String version = ad.version;
            JSONObject memoryConfig = ad.data;
            if (!TextUtils.isEmpty(version) && memoryConfig != null && memoryConfig.length() != 0) {
                // An equal version means the stored config is current, so nothing is rewritten.
                if (getLocalVersion(context, preset, action).equals(version)) {
                    return false;
                }
                // 服务端版本与客户端不一致进行配置保存
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.VERSION, version);
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.SWITCH,
                        memoryConfig.optString(MemoryKV.Constants.SWITCH, MemoryKV.Constants.SWITCH_CLOSE_DEFAULT));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.VM_SIZE_THRESHOLD,
                        memoryConfig.optString(MemoryKV.Constants.VM_SIZE_THRESHOLD, MemoryKV.Constants.DEFAULT_VM_SIZE_THRESHOLD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.VM_SIZE_WARNING_THRESHOLD,
                        memoryConfig.optString(MemoryKV.Constants.VM_SIZE_WARNING_THRESHOLD, MemoryKV.Constants.WARNING_VM_SIZE_THRESHOLD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.JAVA_HEAP_THRESHOLD,
                        memoryConfig.optString(MemoryKV.Constants.JAVA_HEAP_THRESHOLD, MemoryKV.Constants.DEFAULT_JAVA_HEAP_THRESHOLD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.JAVA_HEAP_WARNING_THRESHOLD,
                        memoryConfig.optString(MemoryKV.Constants.JAVA_HEAP_WARNING_THRESHOLD, MemoryKV.Constants.WARNING_JAVA_HEAP_THRESHOLD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.MEMORY_CTRL_SWITCH,
                        memoryConfig.optString(MemoryKV.Constants.MEMORY_CTRL_SWITCH, MemoryKV.Constants.DEFAULT_MEMORY_CTRL_SWITCH));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.MEMORY_CTRL_PERIOD,
                        memoryConfig.optString(MemoryKV.Constants.MEMORY_CTRL_PERIOD, MemoryKV.Constants.DEFAULT_MEMORY_CTRL_PERIOD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.MEMORY_CTRL_BACK_PERIOD,
                        memoryConfig.optString(MemoryKV.Constants.MEMORY_CTRL_BACK_PERIOD, MemoryKV.Constants.DEFAULT_MEMORY_CTRL_BACK_PERIOD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.MEMORY_WATERLEVEL_PERIOD,
                        memoryConfig.optString(MemoryKV.Constants.MEMORY_WATERLEVEL_PERIOD, MemoryKV.Constants.DEFAULT_MEMORY_WATERLEVEL_PERIOD));
                MemoryKV.getInstance().putStringWrapper(MemoryKV.Constants.ACTION, MemoryKV.Constants.MEMORY_WATERLEVEL_BACK_TIMES,
                        memoryConfig.optString(MemoryKV.Constants.MEMORY_WATERLEVEL_BACK_TIMES, MemoryKV.Constants.DEFAULT_MEMORY_WATERLEVEL_BACK_TIMES));
            }
            // Reached after a save and also when an empty version or payload skipped saving.
            return true;
        }
        return false;
    }

    /**
     * Reads the key formed from the action argument and "version", i.e. mem_config_version for
     * this listener. Returns "0" when preset or action is empty or nothing is stored yet. That key
     * matches the one executeCommand writes only because both callers first require action to
     * equal ACTION.
     */
    @Override
    public String getLocalVersion(Context context, String preset, String action) { // 获取本地保存的内存管理的版本号，作为上传到服务器的版本号进行版本控制
        if (!TextUtils.isEmpty(preset) && !TextUtils.isEmpty(action)) {
            return MemoryKV.getInstance().getStringWrapper(action, MemoryKV.Constants.VERSION, MemoryKV.Constants.DEFAULT_VERSION_VALUE);
        } else {
            return MemoryKV.Constants.DEFAULT_VERSION_VALUE;
        }
    }
}
