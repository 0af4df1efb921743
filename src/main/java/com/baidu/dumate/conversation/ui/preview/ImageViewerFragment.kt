/*
 * Reads args from the hosting ImageViewerActivity and renders them through ImageViewerScreen in a
 * full-size black ComposeView. Missing or empty args are logged and finish the activity, yet a
 * view is still returned. The start index is clamped before display, and a close callback finishes
 * the activity.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

/** Compose image viewer shown inside [ImageViewerActivity]. */
class ImageViewerFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null when hosted by any other activity or when detached.
        val args = (activity as? ImageViewerActivity)?.getViewerArgs()
        if (args == null || args.items.isEmpty()) {
            ViewerTraceReporter.logAnomaly(
                "viewer_empty_args",
                "argsNull=${args == null} index=${args?.initialIndex}"
            )
            // finish does not stop this method, so a view is still built below.
            activity?.finish()
        }
        val items = args?.items.orEmpty()
        val initialIndex = args?.initialIndex ?: 0
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
            setContent {
                // Composes nothing for empty args, since the activity is already finishing.
                if (items.isEmpty()) return@setContent
                // For example, index 7 with 3 items opens the item at index 2.
                val safeIndex = initialIndex.coerceIn(0, items.lastIndex)
                // Remembered per fragment, so recomposition reuses one callback instance.
                val close = remember(this@ImageViewerFragment) { { activity?.finish(); Unit } }

                ImageViewerScreen(items, safeIndex, close)
            }
        }
    }
}
