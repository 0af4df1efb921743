/*
 * Creates a new ContextPreviewHandler per call, bound to the given context.
 */
package preview

import android.content.Context
import callback.PreviewCallback

object PreviewFactory {
    fun createHandler(context: Context): PreviewCallback {
        return ContextPreviewHandler(context)
    }
}
