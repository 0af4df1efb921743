/*
 * Carries a preview screen's parameters and round-trips them through an Intent. toIntent starts
 * from the base web activity's intent, retargets it to the preview activity and adds every field
 * as an extra. fromIntent reads them back and rejects blank or disallowed URLs, so the activity
 * can finish when it gets null.
 */
package com.baidu.dumate.miaoda.presentation

import android.content.Context
import android.content.Intent
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bridge.UrlValidator

data class McpAppPreviewArgs(
    val url: String,
    val name: String,
    val editUrl: String,
    val sessionId: String,
    val workId: String,
    val fromFileLibrary: Boolean = false,
    val isFavorite: Boolean = false,
) {
    fun toIntent(context: Context): Intent {
        return DuMateWebActivity.buildIntent(
            context = context,
            pageUrl = url,
            title = name,
            forceFloat = true,
            fullScreen = true
        ).apply {
            // setClass overrides the activity that buildIntent targeted and keeps whatever extras
            // buildIntent already added.
            setClass(context, McpAppPreviewActivity::class.java)
            putExtra(KEY_URL, url)
            putExtra(KEY_NAME, name)
            putExtra(KEY_EDIT_URL, editUrl)
            putExtra(KEY_SESSION_ID, sessionId)
            putExtra(KEY_WORD_ID, workId)
            putExtra(KEY_FROM_FILE_LIBRARY, fromFileLibrary)
            putExtra(KEY_IS_FAVORITE, isFavorite)
        }
    }

    companion object ArgsParser {
        /**
         * toIntent and fromIntent must agree on these keys, so both read these constants.
         */
        private const val KEY_URL = "miaoda_preview_url"
        private const val KEY_NAME = "miaoda_preview_name"
        private const val KEY_EDIT_URL = "miaoda_preview_edit_url"
        private const val KEY_SESSION_ID = "miaoda_preview_session_id"
        private const val KEY_WORD_ID = "miaoda_preview_work_id"
        private const val KEY_FROM_FILE_LIBRARY = "miaoda_preview_from_file_library"
        private const val KEY_IS_FAVORITE = "miaoda_preview_is_favorite"

        fun fromIntent(intent: Intent): McpAppPreviewArgs? {
            // A missing extra becomes empty and is rejected as blank, the same as an explicit
            // blank URL.
            val url = intent.getStringExtra(KEY_URL).orEmpty()
            if (url.isBlank() || !UrlValidator.isAllowedUrl(url)) return null
            // Other missing strings default to empty and missing flags to false, so only the URL
            // can make parsing fail.
            return McpAppPreviewArgs(
                url = url,
                name = intent.getStringExtra(KEY_NAME).orEmpty(),
                editUrl = intent.getStringExtra(KEY_EDIT_URL).orEmpty(),
                sessionId = intent.getStringExtra(KEY_SESSION_ID).orEmpty(),
                workId = intent.getStringExtra(KEY_WORD_ID).orEmpty(),
                fromFileLibrary = intent.getBooleanExtra(KEY_FROM_FILE_LIBRARY, false),
                isFavorite = intent.getBooleanExtra(KEY_IS_FAVORITE, false),
            )
        }
    }
}
