package support

import android.graphics.Canvas
import android.graphics.RectF
import com.caverock.androidsvg.SVG
import java.io.FileInputStream

/**
 * Draws an SVG file into a rect of the canvas. A file that cannot be read or parsed draws nothing.
 */
object SvgRenderer {
    fun render(path: String, canvas: Canvas, rect: RectF) {
        try {
            val svg = FileInputStream(path).use { SVG.getFromInputStream(it) }
            svg.renderToCanvas(canvas, rect)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
