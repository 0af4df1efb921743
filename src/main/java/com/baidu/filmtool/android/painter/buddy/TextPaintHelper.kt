/*
 * Turns a text paint document into a TextPaintStyle. applyTextStyle scales the size-relative
 * ratios by the rounded-up text size and copies colours. For gradient fills it calls
 * createGradient, which parses colour stops and axes and maps each axis onto the word's rectangle
 * through computeGradientPosition. Parse failures are caught and printed rather than thrown.
 */
package com.baidu.filmtool.android.painter.buddy

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.text.TextUtils
import app.units.unitToSp
import com.baidu.filmtool.android.painter.model.TzItemTextPropertyPaintDoc

object TextPaintHelper {
    /**
     * Writes into inPaint in place. Ratios are multiplied by the text size rounded up, so 23.2
     * becomes 24. An exception, such as an unparseable colour, is printed and ends the method,
     * leaving later fields unchanged.
     */
    @JvmStatic
    fun applyTextStyle(tp: TzItemTextPropertyPaintDoc, inPaint: TextPaintStyle, textSize: Float, wordRect: Rect) {
        try {
            val outPaint = inPaint
            val unitsTextSize = Math.ceil(textSize.toDouble()).toFloat()
            // Stroke and shadow colours change only for non-empty strings; otherwise the style
            // keeps its previous value.
            if (!TextUtils.isEmpty(tp.stroke)) {
                outPaint.strokeColor = Color.parseColor(tp.stroke)
            }
            if (!TextUtils.isEmpty(tp.shadow)) {
                outPaint.shadowColor = Color.parseColor(tp.shadow)
            }
            outPaint.shadowRadius = unitsTextSize * unitToSp(tp.shadowRadiusRatio)
            outPaint.strokeWidth = unitsTextSize * unitToSp(tp.strokeWidthRatio)
            outPaint.offsetX = unitsTextSize * unitToSp(tp.offsetXRatio)
            outPaint.offsetY = unitsTextSize * unitToSp(tp.offsetYRatio)
            outPaint.horizontalScale = unitToSp(tp.horizontalScale)
            outPaint.verticalScale = unitToSp(tp.verticalScale)
            outPaint.rotation = unitToSp(tp.rotation)
            // A fill starting with # is a plain colour, and one starting with $ is a gradient spec
            // sized to wordRect; any other string leaves the fill unchanged.
            if (!TextUtils.isEmpty(tp.fillColor)) {
                if (tp.fillColor.startsWith("#")) {
                    outPaint.fillColor = Color.parseColor(tp.fillColor)
                } else if (tp.fillColor.startsWith("$")) {
                    outPaint.gradient = createGradient(tp.fillColor, wordRect)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses a gradient spec of the form `${color:stop,...}:{x,y,x1,y1}` into a LinearGradient;
     * returns null when it cannot be parsed.
     */
    @JvmStatic
    fun createGradient(data: String, wordRect: Rect): LinearGradient? {
        try {
            val axes = ArrayList<Float>()

            val colors = ArrayList<Int>()
            val stops = ArrayList<Float>()
            // Example: ${#FF0000:0,#0000FF:100}:{-500,0,500,0} splits into a colour part and an
            // axes part, and the axes run from the left edge to the right edge at the rect's
            // vertical middle.
            val parts = data.split("}:{")
            for ((i, v) in parts.withIndex()) {
                if (i == 0) { // content
                    // Drops the two leading characters of the spec; the axes part below likewise
                    // drops its closing brace.
                    val colorPart = v.substring(2)
                    val colorPoints = colorPart.replace(" ", "").split(",")
                    for (p in colorPoints) {
                        val point = p.split(":")
                        colors.add(Color.parseColor(point[0]))
                        stops.add(unitToSp(point[1].toInt()))
                    }
                } else { // axes
                    val axesPart = (v.substring(0, v.length - 1))
                    val axesPoints = axesPart.replace(" ", "").split(",")
                    for ((j, p) in axesPoints.withIndex()) {
                        axes.add(computeGradientPosition(j, p, wordRect))
                    }
                }
            }

            // Fewer than four axes, as when the spec has no axes part, throw here and yield null;
            // any extra axes are ignored.
            return LinearGradient(axes[0], axes[1], axes[2], axes[3],
                colors.toIntArray(), stops.toFloatArray(), Shader.TileMode.CLAMP)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Maps a coordinate in -500..500 onto wordRect; even indices are x, odd indices are y.
     */
    @JvmStatic
    fun computeGradientPosition(index: Int, coordinate: String, wordRect: Rect): Float {
        // -500..500 spans the rect. With left 100 and width 200, -500 maps to 100, 0 to 200 and
        // 500 to 300. A non-numeric coordinate throws to the caller.
        val offsetX = wordRect.width() / 1000f
        // Dividing by 1000f keeps each step fractional; an integer divide would make it 0 for any
        // side under 1000 px.
        val offsetY = wordRect.height() / 1000f
        return if (index % 2 == 0) {
            (wordRect.left.toFloat() + ((coordinate.toInt() + 500) * offsetX))
        } else {
            (wordRect.top.toFloat() + (( coordinate.toInt() + 500) * offsetY))
        }
    }
}
