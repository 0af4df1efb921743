/*
 * Answers PreviewCallback requests for a given Context: links are passed to ToolViews.handleLink,
 * and image URLs open a preview screen built with GPreviewBuilder on the Activity found from that
 * context.
 */
package preview

import android.app.Activity
import android.content.Context
import com.baidu.dumate.conversation.ui.preview.ImageItemInfo
import com.baidu.tzeditor.util.PhotoFragment
import com.baidu.dumate.conversation.ui.preview.PhotoPreviewActivity
import com.baidu.dumate.util.ActivityLookup
import com.baidu.haokan.photoview.GPreviewBuilder
import callback.PreviewCallback
import tool.render.ToolViews

class ContextPreviewHandler(private val context: Context) : PreviewCallback {
    override fun openLink(params: Map<String, Any>): Boolean {
        // A missing or non-String link value returns false without calling the link handler.
        val link = params["link"] as? String ?: return false
        return ToolViews.handleLink(context, link)
    }

    override fun showImage(url: String?, localPath: String?) {
        // A null or empty URL shows nothing.
        if (url.isNullOrEmpty()) return
        // Without an Activity found for the context, the preview is skipped silently.
        val activity: Activity = ActivityLookup.findActivity(context) ?: return
        val imageList = arrayListOf(ImageItemInfo(url))
        // Opens a single-image preview starting at the first item
        GPreviewBuilder.from(activity)
            .setImages(imageList)
            .setCurrentIndex(0)
            .setFlingEnabled(true)
            .setDragEnabled(false)
            .setIndicatorType(GPreviewBuilder.IndicatorType.Number)
            .setFragmentClass(PhotoFragment::class.java)
            .setActivityClass(PhotoPreviewActivity::class.java)
            .start()
    }
}
