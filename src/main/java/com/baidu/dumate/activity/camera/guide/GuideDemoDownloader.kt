package com.baidu.dumate.activity.camera.guide

import android.content.Context
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.AppComponent
import okhttp3.Request

/** Fetches a guide demo's full page into the cache, for upload when it has no stored object. */
object GuideDemoDownloader {

    /** The downloaded file; throws IOException on an HTTP failure or an empty body. */
    suspend fun downloadDemo(context: Context, url: String): File = withContext(Dispatchers.IO) {
        val name = url.substringAfterLast('/').ifEmpty { "demo" }
        val file = File(context.cacheDir, "solve_guide_${System.currentTimeMillis()}_$name")
        AppComponent.getInstance().getOkHttpClient()
            .newCall(Request.Builder().url(url).build())
            .execute()
            .use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("demo download failed: ${response.code}")
                file.outputStream().use { body.byteStream().copyTo(it) }
            }
        if (file.length() == 0L) {
            file.delete()
            throw IOException("demo download empty")
        }
        file
    }
}
