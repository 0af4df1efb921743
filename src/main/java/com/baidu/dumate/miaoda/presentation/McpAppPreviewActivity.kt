/*
 * Shows a work's preview in the shared web activity and lets the user close it or share it.
 * onCreate parses the launch intent into previewArgs and finishes at once if parsing fails.
 * Otherwise it wires the header buttons and logs a share-show event. The share button builds an
 * artifact bean whose fields depend on whether the preview came from the file library, then opens
 * the share sheet with it.
 */
package com.baidu.dumate.miaoda.presentation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.share.ui.showShareSheetIfReady
import com.baidu.ubc.DumateUbcManager

class McpAppPreviewActivity : DuMateWebActivity() {
    companion object {
        /**
         * Launches through the args' intent, which targets this activity.
         */
        fun start(context: Context, args: McpAppPreviewArgs) {
            context.startActivity(args.toIntent(context))
        }
    }

    /**
     * Set in onCreate before the header buttons are wired, so the click handlers can read it.
     */
    private lateinit var previewArgs: McpAppPreviewArgs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing or invalid args end the activity before any UI wiring or logging happens.
        previewArgs = McpAppPreviewArgs.ArgsParser.fromIntent(intent) ?: run {
            finish()
            return
        }
        bindHeaderButtons()
        DumateUbcManager.instance.reportMiaodaWorkShareShow(previewArgs.workId, "mcp-app")
    }

    /**
     * Back closes the preview directly rather than deferring to the superclass.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun bindHeaderButtons() {
        val back = findViewById<ImageView>(R.id.ivBack)
        back.setImageResource(R.drawable.miaoda_header_close)
        back.setOnClickListener { onCloseClick(it) }
        val more = findViewById<ImageView>(R.id.ivMore)
        more.visibility = View.VISIBLE
        more.setImageResource(R.drawable.miaoda_share)
        more.setOnClickListener { onShareClick(it) }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onShareClick(view: View) {
        sharePreview()
    }

    private fun sharePreview() {
        DumateUbcManager.instance.reportMiaodaWorkShareClick(previewArgs.workId, "mcp-app")
        // File-library items carry their id, edit link and favorite state, while other previews
        // share only the preview URL.
        val shareArtifact = if (previewArgs.fromFileLibrary) {
            PersonalArtifactBean(
                artifactId = previewArgs.workId,
                sessionId = previewArgs.sessionId,
                filename = previewArgs.name,
                source = "miaoda",
                editUrl = previewArgs.editUrl,
                isFavorite = previewArgs.isFavorite,
            )
        } else {
            PersonalArtifactBean(
                sessionId = previewArgs.sessionId,
                filename = previewArgs.name,
                source = "miaoda",
                previewUrl = previewArgs.url,
            )
        }
        // Only file-library items are owned, so only they offer favorite.
        showShareSheetIfReady(
            activity = this,
            bean = shareArtifact,
            showFavorite = previewArgs.fromFileLibrary,
            ubcArea = "miaoda_preview",
            ubcWorkId = previewArgs.workId,
            ubcWorkType = "mcp-app"
        )
    }
}
