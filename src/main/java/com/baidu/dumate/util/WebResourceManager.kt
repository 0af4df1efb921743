/*
 * Extracts zipped web bundles from assets into filesDir/WebResources and resolves file paths
 * inside them. A manifest asset maps each resource name to a version, and the versions last
 * extracted are stored as JSON in SharedPrefsStore. The first path lookup runs initialize, which
 * sets the lateinit context and root directory and then syncs, re-extracting any resource whose
 * version changed. resolveResourcePath keeps the results of its checks in pathCache, and a sync
 * clears the entries for each resource it re-extracts. syncWebResources and extractAssetZip read
 * the lateinit fields, so they must run only after initialize.
 */
package com.baidu.dumate.util

import android.content.Context
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ZipUtils
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

class WebResourceManager {

    companion object {
        private const val DM_PREFS_FILE_NAME = "dm_web_resource"
        private const val RESOURCE_VERSION_KEY = "dm_web_resource_versions"

        /**
         * Volatile together with the synchronized second check makes the singleton write visible
         * to other threads.
         */
        @Volatile
        private var instance: WebResourceManager? = null

        fun getInstance(): WebResourceManager {
            return instance ?: synchronized(this) {
                instance ?: WebResourceManager().also { instance = it }
            }
        }
    }

    /**
     * The first call may block while bundles are unzipped; the returned path is not checked for
     * existence.
     */
    fun getResourcePath(context: Context, resource: String): String {
        initialize(context)
        return File(rootDirectory, resource).absolutePath
    }

    fun getResourceFile(context: Context, resource: String): File {
        return File(getResourcePath(context, resource))
    }

    /**
     * Maps "resource/relativePath" to an absolute path, or to an empty string for a rejected or
     * missing file, so misses are not checked on disk again.
     */
    val pathCache = ConcurrentHashMap<String, String>()

    /**
     * 拼接并校验相对路径。
     */
    fun resolveResourcePath(context: Context, resource: String, relativePath: String): String? {
        // Any path containing "..", even a name like "a..b", is rejected before touching the disk.
        if (relativePath.isBlank() || relativePath.startsWith("/") || relativePath.contains("..")) return null

        val key = "$resource/$relativePath"
        pathCache[key]?.let { return it.takeIf { value -> value.isNotEmpty() } }

        return try {
            val root = getResourceFile(context, resource).canonicalFile
            val target = File(root, relativePath).canonicalFile
            // Canonical paths resolve symlinks; the separator suffix stops root ".../chat" from
            // matching ".../chatX/a.js".
            val isValid = target.path == root.path || target.path.startsWith(root.path + File.separator)
            // Directories and missing files become "" and stay cached until a sync clears that
            // resource.
            val result = if (isValid && target.exists() && target.isFile) target.absolutePath else ""
            pathCache[key] = result
            result.ifEmpty { null }
        } catch (e: Exception) {
            AppLogger.warn("WebResource", "获取资源文件失败: $resource/$relativePath, ${e.message}")
            // Exceptions are not cached, so the next call retries.
            null
        }
    }


    private lateinit var rootDirectory: File
    private lateinit var appContext: Context
    private var initialized = false

    @Synchronized
    private fun initialize(context: Context) {
        if (initialized) return

        this.appContext = context.applicationContext
        this.rootDirectory = File(appContext.filesDir, "WebResources")

        // Set before syncing, so a sync that throws is not retried on later calls.
        initialized = true

        // Runs under the initialize lock, so concurrent first callers wait for extraction to
        // finish.
        syncWebResources()
    }

    fun getRootDirectory(context: Context): File {
        initialize(context)
        return rootDirectory
    }

    fun syncWebResources() {
        // With no readable manifest, nothing is extracted and the stored versions stay as they
        // were.
        val manifest = loadManifest() ?: return
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs()
        }

        val cachedVersions = loadCachedVersions()
        // Starting from the cached map keeps versions for resources that have since left the
        // manifest.
        val updatedVersions = cachedVersions.toMutableMap()
        AppLogger.i("WebResource", "manifest:$manifest, cachedVersions:$cachedVersions, UpdatedVersions:$updatedVersions")
        for ((resourceName, version) in manifest) {
            val cachedVersion = cachedVersions[resourceName]
            // Plain string inequality, so new resources (null cached version) and downgrades both
            // trigger extraction.
            if (cachedVersion != version) {
                val destFile = File(rootDirectory, resourceName)
                // Removing the old folder first keeps files from the previous version out of the
                // new one.
                if (destFile.exists()) {
                    AppLogger.i("WebResource", "删除旧chat")
                    destFile.deleteRecursively()
                }
                // 解压
                val success = extractAssetZip(resourceName)
                // On failure no version is recorded, so the next initialize retries; the deleted
                // folder stays gone.
                if (success) {
                    updatedVersions[resourceName] = version
                    // 清除该资源的缓存
                    pathCache.keys.removeAll { it == resourceName || it.startsWith("$resourceName/") }
                    AppLogger.i("WebResource", "解压完成 $resourceName.zip v$version success:$success")
                }
            }
        }
        // Written even when nothing changed.
        saveVersions(updatedVersions)
    }

    private fun loadManifest(): Map<String, String>? {
        return try {
            appContext.assets.open("web_manifest.json").bufferedReader(Charsets.UTF_8).use { reader ->
                val json = JSONObject(reader.readText())
                val map = mutableMapOf<String, String>()
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    map[key] = json.getString(key)
                }
                map
            }
        } catch (e: Exception) {
            AppLogger.warn("WebResource", "读取 web_manifest.json 失败: ${e.message}")
            null
        }
    }

    private fun loadCachedVersions(): Map<String, String> {
        // A missing entry yields an empty map, so every manifest resource counts as new.
        val jsonString = SharedPrefsStore.getInstance().getString(DM_PREFS_FILE_NAME, RESOURCE_VERSION_KEY) ?: return mutableMapOf()
        return try {
            val json = JSONObject(jsonString)
            val map = mutableMapOf<String, String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = json.getString(key)
            }
            map
        } catch (e: Exception) {
            // Unparseable JSON is treated as no cache, forcing a full re-extraction.
            mutableMapOf()
        }
    }

    private fun saveVersions(versions: Map<String, String>) {
        val jsonObj = JSONObject(versions)
        AppLogger.i("WebResource", "jsonObj:$jsonObj")
        SharedPrefsStore.getInstance().putString(DM_PREFS_FILE_NAME, RESOURCE_VERSION_KEY, jsonObj.toString())
    }

    fun extractAssetZip(resourceName: String): Boolean {
        val fileName = "$resourceName.zip"
        // The asset is copied to a real file in cacheDir so that ZipUtils.unzip can take its path;
        // zip entries decide where files land under rootDirectory.
        val cacheFile = File(appContext.cacheDir, fileName)

        return try {
            // 1. 复制到缓存
            appContext.assets.open(fileName).use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }

            // 2. 解压
            ZipUtils.unzip(cacheFile.absolutePath, rootDirectory.absolutePath)
            true
        } catch (e: Exception) {
            AppLogger.error("WebResource", "解压 $fileName 异常: ${e.message}")
            // Any failure, including a missing asset, yields false.
            false
        } finally {
            // 3. 清理缓存
            cacheFile.delete()
        }
    }

}
