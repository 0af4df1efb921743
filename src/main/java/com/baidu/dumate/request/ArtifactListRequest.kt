/*
 * Builds GET paths for listing a user's session artifacts and for previewing one artifact, either
 * by id or by file path, and fetches each through ApiClient's authenticated GET with retry. Every
 * call passes a fixed template apiPath alongside the concrete path, so ids and query values appear
 * only in the URL. Ids, paths, keyword, extension and cursor are URL-encoded before they are
 * joined into the query.
 */
package com.baidu.dumate.request

import com.baidu.dumate.bean.PersonalArtifactBean
import com.google.gson.annotations.SerializedName
import java.io.UnsupportedEncodingException

class ArtifactListRequest {

    data class Response(
        @SerializedName("items") val items: List<PersonalArtifactBean>? = null,
        @SerializedName("nextCursor") val nextCursor: String? = null,
    )

    suspend fun listArtifacts(
        sortBy: String = "time",
        favoriteOnly: Boolean = false,
        keyword: String? = null,
        fileType: String? = null,
        source: String? = null,
        fileExtension: String? = null,
        limit: Int = 100,
        cursor: String? = null,
    ): Response {
        val path = buildString {
            append("/session/artifacts")
            append("?sort_by=$sortBy")
            append("&favorite_only=$favoriteOnly")
            append("&limit=$limit")
            // The keyword is cut to its first 100 characters before encoding, so a longer search
            // term is silently shortened.
            keyword?.take(100)?.let { append("&keyword=${java.net.URLEncoder.encode(it, "UTF-8")}") }
            fileType?.let { append("&file_type=$it") }
            source?.let { append("&source=$it") }
            fileExtension?.let { append("&file_extension=${java.net.URLEncoder.encode(it, "UTF-8")}") }
            cursor?.let { append("&cursor=${java.net.URLEncoder.encode(it, "UTF-8")}") }
        }
        /**
         * The result is used directly without a null check, so the list relies on getWithAuthRetry
         * returning a non-null Response.
         */
        val response = ApiClient.Instance.getWithAuthRetry(
            path,
            "ArtifactList",
            Response::class.java,
            apiPath = "/session/artifacts",
        )
        /**
         * A missing items list becomes an empty list so callers can iterate without null checks,
         * while nextCursor stays null when the server sends none.
         */
        return response.copy(items = response.items ?: emptyList())
    }

    @Throws(UnsupportedEncodingException::class)
    suspend fun getArtifactPreview(
        sessionId: String,
        artifactId: String,
    ): PersonalArtifactBean {
        val encodedSessionId = java.net.URLEncoder.encode(sessionId, "UTF-8")
        val encodedArtifactId = java.net.URLEncoder.encode(artifactId, "UTF-8")
        val path = "/session/$encodedSessionId/artifact/preview?artifactID=$encodedArtifactId"
        return ApiClient.Instance.getWithAuthRetry(
            path,
            "ArtifactPreview",
            PersonalArtifactBean::class.java,
            apiPath = "/session/:sessionID/artifact/preview",
        )
    }

    @Throws(UnsupportedEncodingException::class)
    suspend fun getArtifactPreviewByPath(
        sessionId: String,
        path: String,
    ): PersonalArtifactBean {
        val encodedSessionId = java.net.URLEncoder.encode(sessionId, "UTF-8")
        // The directory is everything before the last slash. For example, "docs/a/report.md" gives
        // "docs/a", while "report.md" has no slash, gives "", and the directory parameter is then
        // left out.
        val directory = path.substringBeforeLast('/', missingDelimiterValue = "")
        val url = buildString {
            append("/session/")
            append(encodedSessionId)
            append("/artifact/preview?path=")
            append(java.net.URLEncoder.encode(path, "UTF-8"))
            if (directory.isNotEmpty()) {
                append("&directory=")
                append(java.net.URLEncoder.encode(directory, "UTF-8"))
            }
        }
        return ApiClient.Instance.getWithAuthRetry(
            url,
            "ArtifactPreview",
            PersonalArtifactBean::class.java,
            apiPath = "/session/:sessionID/artifact/preview",
        )
    }
}
