/*
 * Supplies sizes for tool cards built in code: the match-parent and wrap-content constants, plus
 * dp and sp values turned into pixels for the context's display. The top-level functions forward
 * to the object or to DensityUtils.
 */
package tool.render

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import com.baidu.dumate.util.DensityUtils

/** Layout sizes for the tool cards built in code. */
internal object LayoutUtils {
    fun width(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    fun height(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    fun dp(context: Context, dp: Float): Int = DensityUtils.dpToPx(context, dp)

    fun sp(context: Context, sp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)
}

internal fun matchParent(): Int = LayoutUtils.width()

internal fun wrapContent(): Int = LayoutUtils.height()

internal fun dp(context: Context, dp: Int): Int = DensityUtils.dpToPx(context, dp)
