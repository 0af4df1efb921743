/*
 * Fills a shared empty-state layout (icon, title, subtitle and action button) for four
 * artifact-list cases. Callers pick a Kind, using classifyError for failures, then call bindState,
 * which looks up the matching Spec of resource ids and applies it to the given views. The subtitle
 * is hidden when its id is 0. The button is hidden for search misses, or for NO_FILES when the
 * caller opts out. The click callback receives the bound Kind, so one handler can tell reload
 * apart from new-task.
 */
package com.baidu.dumate.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.report.NetworkErrorChecker
import com.baidu.dumate.R

/**
 * 产物空态统一封装，覆盖三种场景：
 * 1. [Kind.NO_FILES] — 无文件
 * 2. [Kind.LOAD_FAILED] — 加载失败
 * 3. [Kind.NETWORK_ERROR] — 网络类异常
 */
object ArtifactEmptyState {

    enum class Kind {
        NO_FILES,
        LOAD_FAILED,
        NETWORK_ERROR,
        NO_SEARCH_RESULTS
    }

    /**
     * Resource ids for one Kind; 0 marks an element the Kind does not use. bindState checks
     * subtitleRes for 0, but it hides the button by Kind rather than by buttonRes.
     */
    private data class Spec(
        val iconRes: Int,
        val titleRes: Int,
        val subtitleRes: Int,
        val buttonRes: Int
    )

    /**
     * @param showButtonForNoFiles false 时 NO_FILES 下隐藏按钮
     */
    fun bindState(
        context: Context,
        kind: Kind,
        icon: ImageView,
        title: TextView,
        subtitle: TextView,
        button: TextView,
        iconSizeDp: Int = 100,
        showButtonForNoFiles: Boolean = true,
        onAction: (Kind) -> Unit
    ) {
        val spec = specFor(kind)
        icon.setImageResource(spec.iconRes)
        /**
         * Converts dp to px by density and truncates, e.g. 100 dp at density 2.75 gives 275 px and
         * at 1.5 gives 150 px.
         */
        val iconSizePx = (context.resources.displayMetrics.density * iconSizeDp).toInt()
        /**
         * Reassigning layoutParams, rather than only mutating them, makes the view request a new
         * layout; this needs the icon to already have layout params.
         */
        icon.layoutParams = icon.layoutParams.apply {
            width = iconSizePx
            height = iconSizePx
        }

        title.setText(spec.titleRes)
        title.visibility = View.VISIBLE

        if (spec.subtitleRes != 0) {
            // Forces 14sp on every bind, overriding any text size set in the layout.
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            subtitle.setText(spec.subtitleRes)
            subtitle.visibility = View.VISIBLE
        } else {
            subtitle.visibility = View.GONE
        }

        // A search with no results offers no action button.
        if ((kind == Kind.NO_FILES && !showButtonForNoFiles) || kind == Kind.NO_SEARCH_RESULTS) {
            button.visibility = View.GONE
        } else {
            button.setText(spec.buttonRes)
            button.visibility = View.VISIBLE
            // The listener is replaced on each bind, so rebinding with a new Kind also changes
            // what a click reports.
            button.setOnClickListener { onAction(kind) }
        }
    }

    fun classifyError(e: Throwable?): Kind {
        // A null throwable, or any error the checker does not flag as network-related, falls back
        // to LOAD_FAILED.
        return if (e != null && NetworkErrorChecker.isNetworkError(e)) Kind.NETWORK_ERROR else Kind.LOAD_FAILED
    }

    private fun specFor(kind: Kind): Spec {
        return when (kind) {
            Kind.NO_FILES -> Spec(
                iconRes = R.drawable.ic_file_empty_artifacts_folder,
                titleRes = R.string.file_empty_title,
                subtitleRes = 0,
                buttonRes = R.string.file_empty_new_task
            )
            Kind.LOAD_FAILED -> Spec(
                iconRes = R.drawable.ic_file_empty_artifacts,
                titleRes = R.string.file_empty_load_failed_title,
                subtitleRes = R.string.file_empty_load_failed_subtitle,
                buttonRes = R.string.file_empty_reload
            )
            Kind.NETWORK_ERROR -> Spec(
                iconRes = R.drawable.ic_file_empty_network,
                titleRes = R.string.file_empty_network_title,
                subtitleRes = R.string.file_empty_network_subtitle,
                buttonRes = R.string.file_empty_reload
            )
            Kind.NO_SEARCH_RESULTS -> Spec(
                iconRes = R.drawable.ic_file_empty_search_result,
                titleRes = R.string.file_empty_search_title,
                subtitleRes = R.string.file_empty_search_subtitle,
                buttonRes = 0
            )
        }
    }
}
