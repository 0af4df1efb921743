/*
 * Opens a full-screen image viewer. start packs ImageViewerArgs into an intent extra. onCreate
 * switches the window to edge-to-edge drawing and attaches ImageViewerFragment to the content
 * root. The fragment later reads the args back through getViewerArgs.
 */
package com.baidu.dumate.conversation.ui.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.baidu.dumate.base.DuMateBaseActivity

/** Full-screen host for [ImageViewerFragment]. */
class ImageViewerActivity : DuMateBaseActivity() {
    companion object {
        const val EXTRA_IMAGE_VIEWER_ARGS = "extra_image_viewer_args"

        fun start(context: Context, args: ImageViewerArgs) {
            // An empty item list never opens the viewer, and the caller gets no signal.
            if (args.items.isEmpty()) return
            val intent = Intent(context, ImageViewerActivity::class.java)
                .putExtra(EXTRA_IMAGE_VIEWER_ARGS, args)
            // A non-Activity context, such as an application context, needs a new-task flag to
            // start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterImmersiveMode()
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, so replacing again would rebuild it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ImageViewerFragment())
                .commitNow()
        }
    }

    /**
     * Null when the extra is absent.
     */
    fun getViewerArgs(): ImageViewerArgs? =
        intent.getParcelableExtra(EXTRA_IMAGE_VIEWER_ARGS)

    fun enterImmersiveMode() {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.BLACK
            // Lays content out behind the transparent status bar while the system bars stay
            // visible.
            decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
        }
    }
}
