/*
 * Supplies the TN config string with two in-memory caches: getConfig prefers the value saved in
 * SharedPrefsStore, otherwise it takes the first line of the raw tnconfig resource and saves it.
 * An empty string marks a cache as unloaded, so an empty value is fetched again on each call.
 */
package com.baidu.dumate.util

import android.text.TextUtils
import com.baidu.dumate.DuMateApplication
import com.baidu.dumate.R
import com.baidu.dumate.store.SharedPrefsStore
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * TN配置提供者（单例），应用生命周期内缓存TN值
 */
object TnConfigProvider {

    /**
     * Returns the object itself, for callers that expect an instance-style accessor.
     */
    val instance: TnConfigProvider get() = this
    /**
     * 缓存的TN配置值，避免重复读取存储（应用生命周期内有效）。
     */
    private var cachedConfig: String = ""

    /**
     * 缓存的原始配置值，避免重复读取文件。
     */
    private var rawConfig: String = ""

    fun getRawConfig(): String = readRawConfig()

    fun readRawConfig(): String {
        if (TextUtils.isEmpty(rawConfig)) {
            val context = DuMateApplication.getApplicationContext()
            try {
                val inputStream = context.resources.openRawResource(R.raw.tnconfig)
                val bufferedReader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
                try {
                    // Only the first line of the resource is used.
                    rawConfig = bufferedReader.readLine()
                } finally {
                    bufferedReader.close()
                    inputStream.close()
                }
            } catch (e: Exception) {
                // 读取失败时使用默认值
                if (TextUtils.isEmpty(rawConfig)) {
                    // Any read error leaves the built-in default in place of the resource value.
                    rawConfig = "1061943d"
                }
            }
        }
        return rawConfig
    }

    /**
     * 获取TN配置值：优先读取本地存储，为空时读取原始配置并写入存储。
     */
    fun getConfig(): String {
        if (TextUtils.isEmpty(cachedConfig)) {
            val context = DuMateApplication.getApplicationContext()
            cachedConfig = SharedPrefsStore.getInstance().getString("app_user_logic", "pref_tn_config_value", "")
            if (TextUtils.isEmpty(cachedConfig)) {
                cachedConfig = readRawConfig()
                // Persisting here means later launches read the stored value instead of the
                // resource.
                SharedPrefsStore.getInstance().putString("app_user_logic", "pref_tn_config_value", cachedConfig)
            }
        }
        return cachedConfig
    }
}
