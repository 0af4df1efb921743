/*
 * Lays out a text item's string inside the drawable's bounds as rows or columns of
 * single-character cells, then paints them with layered shadow, outline and fill styles plus
 * optional per-character background and foreground images. setText, called directly or through
 * setTextAsync, clears the shared lines list and picks one of four layout routines by orientation
 * and by whether a font size is configured. Each routine splits paragraphs into TextBlock lines
 * and builds a Word per character with its cell rect, baseline and styles. Finished lines are
 * appended through addLine, and draw copies them under the same monitor that setText holds, then
 * paints backgrounds, text layers and foregrounds in that order. Layout reads the current bounds,
 * so attachInsetBounds should run before setText; a later bounds change is only logged.
 */
package com.baidu.filmtool.android.painter.buddy

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.baidu.filmtool.android.painter.model.Align
import com.baidu.filmtool.android.painter.model.TzItemDoc
import com.baidu.filmtool.android.painter.model.TzItemTextPropertyDoc
import app.coroutine.scope.mainScope
import app.coroutine.scope.singleThreadScope
import kotlinx.coroutines.launch
import logging.DebugLog
import support.SvgRenderer
import app.units.unitToDp
import app.units.unitToPixels
import app.units.unitToSp
import app.units.unwrapResourceRef
import java.io.File
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Drawable that lays out the text of a [TzItemDoc] character by character and draws it
 * with its paints and decorations.
 */
class TextLayoutDrawable(
    private val context: Context,
    val doc: TzItemDoc,
    private val parentDrawable: PadDrawable
) : Drawable() {
    /**
     * Paint passed to drawBitmap for the png background and foreground images of decorations in
     * drawContent.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * Dashed white stroke that draw uses to outline insetBounds while showBorder is true; the dash
     * pattern starts at phase 0.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 1.5f
        pathEffect = DashPathEffect(
            floatArrayOf(
                5.0f,
                5.0f,
                5.0f
            ), 0.0f)
    }
    /**
     * Main text paint: every layout routine sets its textSize and measures with it (measureText,
     * fontMetrics, getTextBounds), and drawTextFill draws with it, so its size after layout is the
     * drawn size. Each layout routine overwrites the initial textSize below before measuring. When
     * loadTypeface returns null the typeface is left unset.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val fontRef = File(parentDrawable.pad.localAssetPath, doc.document.fontPath)
        loadTypeface(parentDrawable.pad.localAssetPath, doc.document.fontPath)?.let {
            typeface = it
        }
        textSize = 0f
        if (doc.document.fontSize > 0) {
            textSize = doc.document.fontSize.toFloat()
        }
        color = Color.BLACK
        style = Paint.Style.FILL
    }
    /**
     * Paint used by drawTextShadow, which copies textPaint's textSize and sets style and color on
     * every call, so the size set here is overwritten before any shadow is drawn.
     */
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        loadTypeface(parentDrawable.pad.localAssetPath, doc.document.fontPath)?.let {
            typeface = it
        }
        textSize = 0f
        if (doc.document.fontSize > 0) {
            textSize = doc.document.fontSize.toFloat()
        }
        color = Color.BLACK
        style = Paint.Style.FILL_AND_STROKE
    }
    /**
     * Paint used by drawTextOutline, which also copies textPaint's textSize on every call before
     * building the glyph path, so outlines follow the size chosen by the layout.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        loadTypeface(parentDrawable.pad.localAssetPath, doc.document.fontPath)?.let {
            typeface = it
        }
        textSize = 0f
        if (doc.document.fontSize > 0) {
            textSize = doc.document.fontSize.toFloat()
        }
        color = Color.BLACK
        style = Paint.Style.STROKE
    }
    private var backgroundPaint: Paint? = null
    /**
     * Applied in draw through an offscreen layer rather than to the individual paints; at 255 with
     * no color filter, draw skips the layer.
     */
    private var alpha = 255
    private var colorFilter: ColorFilter? = null
    /**
     * Lines that drawContent paints. setText clears it and the layout routines fill it one line at
     * a time through addLine; when layout runs through setText the monitor on this drawable is
     * held for the whole pass, so a draw waits for the complete list instead of copying a partial
     * one.
     */
    private var lines = arrayListOf<TextBlock>()
    private var text: String = ""
    /**
     * Copy of the bounds set by attachInsetBounds; draw strokes the dashed border around it, and
     * other setBounds calls do not change it.
     */
    private val insetBounds = Rect()
    private var showBorder = true
    /**
     * Public result of the last finished layout, holding the same TextBlock objects that were
     * passed to addLine, in the same order; it keeps its previous value if a layout returns early.
     */
    var layoutLines: ArrayList<TextBlock> = arrayListOf()

    /**
     * 自适度缩放
     */
    fun layoutAutoScale(text: String) {
        // Handles vertical text with no configured font size: it finds a column thickness that
        // fits the bounds, splits paragraphs into columns and stacks characters top to bottom.
        // maxLine is clamped to at least one column, so zero or negative values still allow a
        // single column.
        var lineCount = doc.document.maxLine.unitToDp()
        if (lineCount < 1) {
            lineCount = 1
        }
        // Leading ratio minus one scales the gap between columns, so a ratio of 1 packs columns
        // with no gap and 1.5 leaves a gap of half a character advance.
        val heightRatio: Float = doc.document.leadingRatio.unitToSp() - 1
        val widthRatio: Float = doc.document.trackingRatio.unitToSp()
        val textFontWidth: Float = doc.document.fontWidth.unitToSp()
        // Metrics are probed at size 100 so the ratios computed from them do not depend on the
        // final size, which is set only after initScaleSizeH is known.
        textPaint.textSize = 100f
        // A zero ascent leaves baseLineHeight at 1 so the later divisions by it stay finite.
        var baseLineHeight = 1f
        if (textPaint.fontMetrics.ascent.absoluteValue != 0f) {
            baseLineHeight = textPaint.fontMetrics.ascent.absoluteValue
        }
        val baseWidth = textPaint.fontMetrics.descent.absoluteValue + baseLineHeight
        // minSize is text size per pixel of glyph box: with ascent -90 and descent 22 at size 100,
        // baseWidth is 112 and minSize about 0.893, so a 112 px box needs size 100.
        var minSize = 100f / baseWidth
        val baseHeight = min(bounds.width(), bounds.height()).toFloat()
        // First guess for the column thickness: the width shared among lineCount columns and their
        // gaps, capped by the shorter side. With width 300, three columns and heightRatio 0.5 this
        // is 300 / (3 + 2 × 0.5) = 75.
        var initScaleSizeH = try {
            min(
                bounds.width() / (lineCount.toFloat() + (lineCount - 1
                    .toFloat()) * heightRatio), baseHeight
            )
        } catch (e: Exception) {
            return
        }
        var maxTextLength = 0
        // The longest paragraph by character count (the first one on ties) decides how tall a
        // column must be; an empty text gives a length of 1 so the division below stays nonzero.
        val spliteTextList = text.split("\n")
        var maxText = ""
        spliteTextList.forEachIndexed { _, item ->
            if (item.length > maxText.length) {
                maxText = item
            }
        }
        if (maxText.isNotEmpty()) {
            maxTextLength = maxText.length
        }
        if (maxTextLength == 0) maxTextLength = 1

        var widthScale = 1f
        val adjLineWeights: Float = widthRatio * baseWidth / baseLineHeight
        // widthScale here is vertical advance per pixel of glyph box: the sample character's width
        // at size 100 divided by baseWidth, or, with a fixed font width, fontWidth scaled by
        // baseWidth / baseLineHeight. adjLineWeights puts tracking on the same per-pixel scale.
        widthScale = textPaint.measureText("我")
        if (textFontWidth != 0f) {
            widthScale = textFontWidth * baseWidth / baseLineHeight
        } else {
            widthScale /= baseWidth
        }
        var maxHeightSize = 1f
        // Largest glyph box that lets the longest paragraph fit the height in one column: height
        // divided by its characters times advance plus tracking. Height 600, 10 characters,
        // widthScale 0.8 and no tracking give 75.
        maxHeightSize = try {
            bounds.height() / (maxTextLength * widthScale + maxTextLength * adjLineWeights)
        } catch (e: Exception) {
            return
        }
        // With several paragraphs each needs at least one column, so the box is also capped by the
        // width shared among that many columns and their gaps.
        if (spliteTextList.size > 1) {
            maxHeightSize = min(
                maxHeightSize,
                try {
                    bounds.width()
                        .toFloat() / (spliteTextList.size.toFloat() + (spliteTextList.size - 1.toFloat()) * heightRatio)
                } catch (e: Exception) {
                    return
                }
            )
        }
        // The height fit is capped by the shorter side but never drops below the column-count
        // guess; continuing the examples with width 300 and height 600, max(min(75, 300), 75) =
        // 75.
        initScaleSizeH = max(min(maxHeightSize, baseHeight), initScaleSizeH)

        // Ratio of glyph box to ascent at the probe size; the tracking gap and fixed character
        // height below are initScaleSizeH times this times their ratio, e.g. 75 × 112 / 90 ≈ 93.3
        // per unit of ratio.
        val letterCount = (baseWidth / baseLineHeight)
        // minSize × initScaleSizeH makes the glyph box about initScaleSizeH pixels tall; every
        // measurement after this line uses this final size.
        textPaint.textSize = minSize * initScaleSizeH
        val adjWidthRatio = widthRatio * initScaleSizeH * letterCount
        var adjFontWidthRatio = textFontWidth * initScaleSizeH * letterCount
        // widthScale is reused as the pixel gap between columns: heightRatio times the fixed
        // character height, or times the sample character's advance at the final size.
        if (textFontWidth != 0f) {
            widthScale = adjFontWidthRatio * heightRatio
        } else {
            widthScale = heightRatio * textPaint.measureText("我")
        }
        baseLineHeight = textPaint.fontMetrics.ascent.absoluteValue
        // 单字高度，用于计算每列字数
        var charHeight = 1f
        if (textFontWidth != 0f) {
            charHeight = adjFontWidthRatio
        } else if (textPaint.fontMetrics.ascent.absoluteValue != 0f) {
            charHeight = textPaint.fontMetrics.ascent.absoluteValue
        }
        // n characters fit a column when n × charHeight + (n − 1) × gap ≤ height, which rearranges
        // to (height + gap) / (charHeight + gap); round takes the nearest count and the result is
        // at least 1. Height 600, charHeight 70 and gap 5 give 605 / 75 ≈ 8.07, so 8.
        val maxCountH = try {
            round((bounds.height() + adjWidthRatio) / (charHeight + adjWidthRatio)).toInt().let {
                max(it, 1)
            }
        } catch (e: Exception) {
            return
        }
        var lines: ArrayList<TextBlock> = arrayListOf()
        val spliteTextSize = spliteTextList.size
        // Each paragraph is cut into columns of maxCountH characters plus a shorter remainder: a
        // 10-character paragraph with maxCountH 4 gives ranges 0–4, 4–8 and 8–10, while a
        // paragraph shorter than maxCountH, including an empty one, becomes a single column.
        spliteTextList.forEachIndexed { index, item ->
            val hCount = item.length / maxCountH
            if (hCount > 0) {
                for (i in 0 until hCount) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    val start = i * maxCountH
                    newLine.text = item.substring(start, maxCountH * (i + 1))
                    lines.add(newLine)
                }
                if (item.length % maxCountH > 0) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item.substring(maxCountH * hCount, item.length)
                    lines.add(newLine)
                }
            } else {
                val newLine = TextBlock()
                newLine.name = ""
                newLine.text = item
                lines.add(newLine)
            }
            // The last column of each paragraph except the final one is named "\n", recording
            // where an explicit line break stood.
            if (index < spliteTextSize - 1 && lines.size > 0) {
                lines[lines.size - 1].name = "\n"
            }
        }
        // Columns beyond lineCount are dropped from the end, so overflowing text is cut rather
        // than shrunk further.
        if (lines.size > lineCount) {
            val temp: ArrayList<TextBlock> = arrayListOf()
            temp.addAll(lines.subList(0, lineCount))
            lines = temp
        }
        var nextRectLeft = bounds.left
        var widthSize = 0f
        // Width of the whole column block: columns one ascent wide plus the gaps between them.
        // Three columns of 70 with a gap of 10 give 230; centered in 300 the block starts 35 px
        // in, RIGHT starts it 70 px in, and other alignments keep the left edge.
        widthSize = lines.size * baseLineHeight + (lines.size - 1) * widthScale
        when (doc.lineAlignment()) {
            Align.LEFT -> {
                nextRectLeft += 0
            }
            Align.CENTER -> {
                nextRectLeft += (bounds.width() - widthSize).toInt() / 2
            }
            Align.RIGHT -> {
                nextRectLeft += (bounds.width() - widthSize).toInt()
            }
            else -> {

            }
        }
        // 竖排从右往左，列顺序反转
        lines.reverse()
        // Columns are placed left to right over the reversed list, so the first reading column
        // lands rightmost. previousCharCount sums the columns after this index, which precede it
        // in reading order; with reversed lengths 2, 3, 4 the first entry gets 7, so paint and
        // decoration cycling follows reading order.
        lines.forEachIndexed { index, line ->
            line.bounds = Rect().apply {
                left = nextRectLeft
                right = (nextRectLeft + baseLineHeight).toInt()
                top = bounds.top
                bottom = bounds.bottom
            }
            val previousCharCount = lines.subList(index + 1, lines.size).sumOf {
                it.text.length
            }
            // The next column starts after this column's pixel width plus the column gap,
            // truncated to whole pixels at each step.
            nextRectLeft = (nextRectLeft + line.bounds.width() + widthScale).toInt()
            val height = if (textFontWidth != 0f) {
                adjFontWidthRatio
            } else {
                textPaint.fontMetrics.ascent.absoluteValue
            }
            var wordTop = line.bounds.top.toFloat()
            // wordAlignment places the characters within their column; the stack is n characters
            // plus n − 1 tracking gaps, e.g. 4 × 70 + 3 × 5 = 295, which centered in 600 starts
            // 152.5 px down. TOP and other values start at the column top.
            when (doc.wordAlignment()) {
                Align.CENTER -> {
                    val totalHeight = line.text.length * height + adjWidthRatio * (line.text.length - 1)
                    wordTop += (line.bounds.height() - totalHeight) / 2f
                }
                Align.TOP -> {
                    wordTop += 0f
                }
                Align.BOTTOM -> {
                    val totalHeight = line.text.length * height + adjWidthRatio * (line.text.length - 1)
                    wordTop += line.bounds.height() - totalHeight
                }
                else -> {

                }
            }
            var charIndex = 0
            line.text.forEachIndexed { _, char ->
                val word = Word()
                word.text = char.toString()
                // word.x centers the glyph across the column: a glyph advancing 60 in a column 70
                // wide gets 5 px on each side.
                val centerSpaceWidth = (baseLineHeight - textPaint.measureText(char.toString())) / 2f
                word.x = centerSpaceWidth
                // The cell spans the column width and one character height, starting at the
                // running wordTop truncated to whole pixels.
                var rect = Rect().apply {
                    left = line.bounds.left
                    right = left + baseLineHeight.toInt()
                    top += wordTop.toInt()
                    bottom = top + height.toInt()
                }
                // word.scale is the baseline y: the glyph box (descent − ascent) is centered on
                // the cell and the baseline sits one ascent into it. Cell height 70, ascent −70
                // and descent 17 give top + (70 + 87) / 2 − 17 = top + 61.5.
                word.scale = rect.top.toFloat() + try {
                    0f + ((height + (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent)) / 2f) - textPaint.fontMetrics.descent
                } catch (e: Exception) {
                    0f
                }
                // The next cell begins one character height plus one tracking gap lower.
                wordTop += height + adjWidthRatio
                word.layoutRect = rect
                // For each text property that has paints, TextPaintHelper.applyTextStyle fills a
                // fresh TextPaintStyle from the selected paint entry, given the current text size
                // and this cell; properties without paints add nothing.
                doc.textPropertyArray.forEach { property ->
                    if (property.paints.isNotEmpty()) {
                        val paint = TextPaintStyle()
                        val unwrapRef = try {
                            // The paint is chosen by the character's position in the whole
                            // laid-out text. With 3 paints, characters 0, 3 and 6 get paint 0.
                            // Each property with paints adds exactly one TextPaintStyle, so every word
                            // carries the same number of paints.
                            property.paints[(previousCharCount + charIndex) % property.paints.size]
                        } catch (e: Exception) {
                            return
                        }
                        TextPaintHelper.applyTextStyle(unwrapRef, paint, textPaint.textSize, rect)
                        word.paints.add(paint)
                    }
                }
                // When decorations exist, one is picked per character by the same reading-order
                // index and turned into an Element whose background image drawContent draws under
                // the text and whose foreground image it draws over the text.
                if (doc.document.decorations.isNotEmpty()) {
                    val decoration = try {
                        doc.document.decorations[(previousCharCount + charIndex) % doc.document.decorations.size]
                    } catch (e: Exception) {
                        return
                    }
                    val element = Element()
                    element.content = decoration.backgroundType
                    element.tag = decoration.foregroundType
                    // Resource references are resolved under the local asset path; a missing file
                    // or a type other than "png" or "svg" leaves that image unset and nothing is
                    // drawn for it. png files are decoded here, while svg files keep only their
                    // path and are rendered by SvgRenderer at draw time.
                    val localFile = File(parentDrawable.pad.localAssetPath, decoration.background.unwrapResourceRef())
                    if (localFile.exists() && localFile.isFile) {
                        if (element.content == "png") {
                            element.bitmap = BitmapFactory.decodeFile(localFile.absolutePath)
                        } else if (element.content == "svg") {
                            element.imagePath = localFile.absolutePath
                        }
                    }
                    val tagFile = File(parentDrawable.pad.localAssetPath, decoration.foreground.unwrapResourceRef())
                    if (tagFile.exists() && tagFile.isFile) {
                        if (element.tag == "png") {
                            element.previewBitmap = BitmapFactory.decodeFile(tagFile.absolutePath)
                        } else if (element.tag == "svg") {
                            element.localPath = tagFile.absolutePath
                        }
                    }
                    // Decoration size and offsets are ratios of the character height here, e.g. a
                    // width ratio of 1.2 with height 70 gives 84 px.
                    element.scaleX = decoration.widthRatio.unitToSp() * height
                    element.scaleY = decoration.heightRatio.unitToSp() * height
                    element.paddingLeft = decoration.offsetXRatio.unitToSp() * height
                    element.paddingTop = decoration.offsetYRatio.unitToSp() * height
                    // The element is centered on the cell and then shifted by its offsets: an 84
                    // px element on a 70 px cell starts 7 px left of the cell before paddingLeft
                    // is added.
                    val deltaX = (element.scaleX - word.layoutRect.width()) / 2f
                    val deltaY = (element.scaleY - word.layoutRect.height()) / 2f
                    element.rect = RectF().apply {
                        left = word.layoutRect.left - deltaX + element.paddingLeft
                        top = word.layoutRect.top - deltaY + element.paddingTop
                        right = left + element.scaleX
                        bottom = top + element.scaleY
                    }
                    word.element = element
                }
                line.words.add(word)
                charIndex++
            }
            // Each column reaches the shared list only after all its words are built.
            addLine(line)
        }
        // Reached only when no catch returned early; the catch blocks return from this whole
        // function because forEach is inline.
        this.layoutLines = lines
    }

    /**
     * The parent rect is adjusted by the converted layer offsets: left and top add the absolute
     * value, right and bottom add the signed value. Parent 0,0,500,400 with offsets −10, 20, −30,
     * 0 gives 10,20,470,400. The layouts read these bounds, so this should run before setText.
     */
    fun attachInsetBounds(parentRect: Rect) {
        val rect = Rect(
            parentRect.left + doc.layer.left.unitToPixels().absoluteValue,
            parentRect.top + doc.layer.top.unitToPixels().absoluteValue,
            parentRect.right + doc.layer.right.unitToPixels(),
            parentRect.bottom + doc.layer.bottom.unitToPixels(),
        )
        DebugLog.log("${this::class.simpleName} | ${this.hashCode()} invoke attachInsetBounds ${rect.toShortString()}")
        setBounds(rect.left, rect.top, rect.right, rect.bottom)
        // The border drawn in draw comes from this copy.
        insetBounds.set(bounds)
    }

    /**
     * Tries the font path under the asset directory first, then the font path as given; returns
     * null when neither file exists, and the calling paint then keeps its typeface unchanged.
     */
    fun loadTypeface(assetPath: String, fontPath: String): Typeface? {
        val localFile = File(assetPath, fontPath)
        if (localFile.exists()) {
            return Typeface.createFromFile(localFile)
        }
        val remoteFile = File(fontPath)
        if (remoteFile.exists()) {
            return Typeface.createFromFile(remoteFile)
        }
        DebugLog.log("${this::class.simpleName} | ${this.hashCode()} font empty, path: $fontPath")
        return null
    }

    /**
     * The whole layout runs under this drawable's monitor, which draw also takes, so a draw waits
     * for the complete new lines; the old lines are cleared first.
     */
    fun setText(text: String) {
        synchronized(this@TextLayoutDrawable) {
            this.text = text
            lines.clear()
            // Horizontal with a font size uses layoutVerticalFit, horizontal without one uses
            // layoutHorizontalFit, vertical with a font size uses layoutVertical, and vertical
            // without one uses layoutAutoScale.
            if (isHorizontal()) { // 横向排列
                if (hasFontSize()) {
                    layoutVerticalFit(text) // 横向排列 字号按配置
                } else {
                    layoutHorizontalFit(text) // 横向排列 字号自适应
                }
            } else if (hasFontSize()) { // 竖向排列
                layoutVertical(text) // 竖向排列 字号按配置
            } else {
                layoutAutoScale(text) // 自适度缩放
            }
            // The redraw is requested from a coroutine on mainScope, also when this layout ran on
            // singleThreadScope.
            scheduleRefresh()
        }
    }

    /**
     * Alpha and color filter are applied by drawing into an offscreen layer whose paint carries
     * them, so overlapping shadow, outline and fill are composited first and fade together; with
     * full alpha and no filter a plain save is used instead.
     */
    override fun draw(canvas: Canvas) {
        val layerPaint = if (alpha < 255 || colorFilter != null) {
            Paint().apply {
                alpha = this@TextLayoutDrawable.alpha
                colorFilter = this@TextLayoutDrawable.colorFilter
            }
        } else {
            null
        }
        // saveLayer with null bounds covers the whole clip; saveCount lets restoreToCount below
        // close exactly what was opened here.
        val saveCount = if (layerPaint != null) canvas.saveLayer(null, layerPaint) else canvas.save()
        backgroundPaint?.let {
            canvas.drawRect(bounds, it)
        }
        // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn after
        // it on this canvas, including decoration bitmaps.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        // drawContent takes the same monitor again to copy lines, which is allowed because JVM
        // monitors are reentrant.
        synchronized(this@TextLayoutDrawable) {
            drawContent(canvas)
        }
        // The dashed border is drawn after the content so it stays on top, and inside the layer so
        // alpha and the filter affect it too.
        if (showBorder) {
            canvas.drawRect(insetBounds, borderPaint)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * Draws one paint layer's fill for one character, at the cell's left edge plus the paint
     * offset and word.x, on the baseline word.scale plus offsetY and word.y. xfermode and shader
     * are cleared first because textPaint is shared, and a gradient from an earlier layer would
     * otherwise remain.
     */
    fun drawTextFill(inPaint: TextPaintStyle, word: Word, canvas: Canvas) {
        // Skew is the document's horizontal skew divided by 100 and negated, so 20 gives −0.2;
        // when it is zero the paint keeps the skew it already had.
        if (doc.document.horizontalSkew.unitToSp() != 0f) {
            textPaint.textSkewX = -(doc.document.horizontalSkew.unitToSp() / 100)
        }
        textPaint.xfermode = null
        textPaint.shader = null
        // Any fillColor other than −9527 draws a solid color; −9527 draws the gradient when one is
        // set and nothing otherwise.
        if (inPaint.fillColor != -9527) {
            textPaint.isAntiAlias = true
            textPaint.style = Paint.Style.FILL
            textPaint.color = inPaint.fillColor
            textPaint.strokeWidth = 0.0f
            textPaint.strokeJoin = Paint.Join.ROUND
            val dx: Float = word.layoutRect.left + inPaint.offsetX + word.x
            val dy: Float = word.scale + inPaint.offsetY + word.y
            canvas.drawText(word.text, dx, dy, textPaint)
            backgroundPaint?.apply {
                color = Color.YELLOW
                strokeWidth = 1f
                canvas.drawRect(word.layoutRect, this)
            }
        } else {
            // The gradient becomes textPaint's shader for this draw and is cleared at the start of
            // the next drawTextFill call.
            inPaint.gradient?.let { gradient ->
                textPaint.style = Paint.Style.FILL
                textPaint.strokeWidth = 0.0f
                textPaint.shader = gradient
                textPaint.strokeWidth = inPaint.strokeWidth * 2
                val dx: Float = word.layoutRect.left + inPaint.offsetX + word.x
                val dy: Float = word.scale + inPaint.offsetY + word.y
                textPaint.strokeJoin = Paint.Join.ROUND
                canvas.drawText(word.text, dx, dy, textPaint)
            }
        }
    }

    /**
     * Draws a shadow copy of the character with outlinePaint at the same position the fill uses; a
     * shadowColor of −9527 draws nothing.
     */
    fun drawTextShadow(inPaint: TextPaintStyle, word: Word, canvas: Canvas) {
        if (inPaint.shadowColor != -9527) {
            if (doc.document.horizontalSkew.unitToSp() != 0f) {
                outlinePaint.textSkewX = -(doc.document.horizontalSkew.unitToSp() / 100)
            }
            val dx: Float = word.layoutRect.left + inPaint.offsetX + word.x
            val dy: Float = word.scale + inPaint.offsetY + word.y
            outlinePaint.textSize = textPaint.textSize
            var style = Paint.Style.FILL
            // With isVisible set the shadow is stroked at twice strokeWidth, which reaches
            // strokeWidth beyond the glyph edge on each side; otherwise it is a filled glyph.
            if (inPaint.isVisible) {
                outlinePaint.strokeJoin = Paint.Join.ROUND
                outlinePaint.strokeWidth = (inPaint.strokeWidth * 2)
                style = Paint.Style.STROKE
            }
            outlinePaint.style = style
            outlinePaint.color = inPaint.shadowColor
            // A positive shadowRadius blurs the shadow with a normal blur of that radius.
            if (inPaint.shadowRadius > 0) {
                outlinePaint.maskFilter =
                    BlurMaskFilter(inPaint.shadowRadius, BlurMaskFilter.Blur.NORMAL)
            }
            canvas.drawText(word.text, dx, dy, outlinePaint)
            // The blur is removed because outlinePaint is reused for the next character and layer.
            outlinePaint.maskFilter = null
        }
    }

    /**
     * Draws a character's outline with strokePaint in strokeColor at twice strokeWidth; a
     * strokeColor of −9527 draws nothing. The glyph is first turned into a path at the draw
     * position.
     */
    fun drawTextOutline(inPaint: TextPaintStyle, word: Word, canvas: Canvas) {
        if (doc.document.horizontalSkew.unitToSp() != 0f) {
            strokePaint.textSkewX = -(doc.document.horizontalSkew.unitToSp() / 100)
        }
        strokePaint.textSize = textPaint.textSize
        strokePaint.shader = null
        strokePaint.isAntiAlias = true
        strokePaint.isDither = true
        strokePaint.isFilterBitmap = true
        if (inPaint.strokeColor != -9527) {
            strokePaint.color = inPaint.strokeColor
            strokePaint.strokeWidth = inPaint.strokeWidth * 2f
            val dx: Float = word.layoutRect.left + inPaint.offsetX + word.x
            val dy: Float = word.scale + inPaint.offsetY + word.y
            strokePaint.strokeJoin = Paint.Join.ROUND
            strokePaint.style = Paint.Style.FILL_AND_STROKE
            val textPath = Path()
            textPath.fillType = Path.FillType.EVEN_ODD
            // Only chars 0 to 1 are converted; each word holds one Char from the layout, so that
            // range covers it.
            strokePaint.getTextPath(word.text, 0, 1, dx, dy, textPath)
            // Without isVisible the glyph path is stroked directly; with it, the stroke's outline
            // shape is built, its contours are merged, and the merged shape is stroked.
            if (!inPaint.isVisible) {
                strokePaint.style = Paint.Style.STROKE
                canvas.drawPath(textPath, strokePaint)
            } else {
                strokePaint.style = Paint.Style.STROKE
                val path = Path()
                path.fillType = Path.FillType.EVEN_ODD
                // getFillPath uses the stroke width, join and STROKE style set just above, so path
                // receives the outline shape of the stroked glyph.
                strokePaint.getFillPath(textPath, path)
                val measure = PathMeasure()
                // forceClosed is true, so each contour is measured as closed, and a segment from 0
                // to its full length copies the contour whole.
                measure.setPath(path, true)
                var distance = 0.0f
                var position = measure.length - distance
                var temp: Path
                var result = Path()
                measure.getSegment(distance, position, result, true)
                // 合并所有轮廓，去掉内部重叠部分
                while (measure.nextContour()) {
                    distance = 0f
                    temp = Path()
                    position = measure.length - distance
                    measure.getSegment(distance, position, temp, true)
                    // temp minus result, unioned with result, equals result plus temp, so the loop
                    // accumulates the union of every contour.
                    temp.op(result, Path.Op.DIFFERENCE)
                    result.op(temp, Path.Op.UNION)
                }
                canvas.drawPath(result, strokePaint)
            }
        }
    }

    /**
     * Stored for draw, which applies it through the offscreen layer; invalidateSelf forwards the
     * redraw request to the parent.
     */
    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Setting the filter already set changes nothing.
        if (colorFilter != this.colorFilter) {
            this.colorFilter = colorFilter
            invalidateSelf()
        }
    }

    /**
     * TRANSLUCENT is reported regardless of alpha or content.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Copies lines and paints three passes over the copy: background images, then text, then
     * foreground images, so every background lies under all text and every foreground over it, not
     * just over its own character.
     */
    fun drawContent(canvas: Canvas) {
        // 绘制衬背
        val currentLines = ArrayList<TextBlock>()
        // Copying under the lock gives the passes a stable list; when called from draw the lock is
        // already held and is reentered.
        synchronized(this@TextLayoutDrawable) {
            currentLines.addAll(lines)
        }
        currentLines.forEach { line ->
            line.words.forEach { word ->
                word.element?.let { element ->
                    if (element.content == "png") {
                        element.bitmap?.let {
                            canvas.drawBitmap(it, null, element.rect, fillPaint)
                        }
                    }
                    if (element.content == "svg") {
                        element.imagePath?.let {
                            SvgRenderer.render(it, canvas, element.rect)
                        }
                    }
                }
            }
        }
        // 绘制文字
        currentLines.forEach { line ->
            if (line.words.isNotEmpty()) {
                // Text is drawn layer by layer: for paint index i each word draws its shadow,
                // outline and fill before any word draws layer i + 1. The layer count is read from
                // the line's first word, so this relies on the words of a line having equal paint
                // counts.
                for (i in 0 until line.words[0].paints.size) {
                    line.words.forEach { word ->
                        word.paints[i].let {
                            drawTextShadow(it, word, canvas)
                            drawTextOutline(it, word, canvas)
                            drawTextFill(it, word, canvas)
                        }
                    }
                }
            }
        }
        // 绘制表情
        currentLines.forEach { line ->
            line.words.forEach { word ->
                word.element?.let { element ->
                    if (element.tag == "png") {
                        // Foreground images are drawn last, into the same rect as the background,
                        // so they cover the text.
                        element.previewBitmap?.let {
                            canvas.drawBitmap(it, null, element.rect, fillPaint)
                        }
                    }
                    if (element.tag == "svg") {
                        element.localPath?.let {
                            SvgRenderer.render(it, canvas, element.rect)
                        }
                    }
                }
            }
        }
    }

    /**
     * Vertical text at the configured font size: columns are one ascent wide, characters are
     * stacked one ascent apart plus tracking, and the number of characters per column follows from
     * the height. textFontWidth affects only the column gap here.
     */
    fun layoutVertical(text: String) {
        var lineCount = doc.document.maxLine.unitToDp()
        if (lineCount < 1) {
            lineCount = 1
        }
        val heightRatio: Float = doc.document.leadingRatio.unitToSp() - 1
        val widthRatio: Float = doc.document.trackingRatio.unitToSp()
        // Font size, tracking, leading and font width are converted with unitToSp; textPaint takes
        // the size before any measurement.
        val fontSize: Float = doc.document.fontSize.unitToSp()
        val textFontWidth: Float = doc.document.fontWidth.unitToSp()
        textPaint.textSize = fontSize
        // The ascent magnitude is used as both the character height in a column and the base for
        // the tracking gap.
        val baseLineWidth = textPaint.ascent().absoluteValue
        val adjLineWeights: Float = widthRatio * baseLineWidth
        val adjLineHeights: Float = textFontWidth * baseLineWidth
        // Column gap: heightRatio times fontWidth × ascent, or times the sample character's
        // advance. A leading of 1.5 with an advance of 40 gives a 20 px gap.
        val widthScale: Float = if (textFontWidth != 0f) {
            heightRatio * adjLineHeights
        } else {
            heightRatio * textPaint.measureText("我")
        }
        val baseLineHeight = textPaint.fontMetrics.ascent.absoluteValue
        // Same fit as in layoutAutoScale but ceil rounds up: height 300, ascent 40 and gap 10 give
        // (300 + 10) / 50 = 6.2, so 7 characters per column, and the count is at least 1.
        val maxCountH = try {
            ceil((bounds.height() + adjLineWeights) / (baseLineWidth + adjLineWeights)).toInt().let {
                max(it, 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        var lines: ArrayList<TextBlock> = arrayListOf()
        val spliteTextList = text.split("\n")
        val spliteTextSize = spliteTextList.size
        // Paragraphs are cut into columns of maxCountH characters as in layoutAutoScale, with the
        // last column of each non-final paragraph named "\n".
        spliteTextList.forEachIndexed { index, item ->
            val hCount = item.length / maxCountH
            if (hCount > 0) {
                for (i in 0 until hCount) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    val start = i * maxCountH
                    newLine.text = item.substring(start, maxCountH * (i + 1))
                    lines.add(newLine)
                }
                if (item.length % maxCountH > 0) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item.substring(maxCountH * hCount, item.length)
                    lines.add(newLine)
                }
            } else {
                val newLine = TextBlock()
                newLine.name = ""
                newLine.text = item
                lines.add(newLine)
            }
            if (index < spliteTextSize - 1 && lines.size > 0) {
                lines[lines.size - 1].name = "\n"
            }
        }

        // Surplus columns are removed in place, keeping the first lineCount in reading order.
        if (lines.size > lineCount) {
            val temp: ArrayList<TextBlock> = arrayListOf()
            temp.addAll(lines.subList(0, lineCount))
            lines.clear()
            lines.addAll(temp)
        }
        var nextRectLeft = bounds.left
        // Block width and lineAlignment work as in layoutAutoScale, with the ascent as column
        // width.
        val widthSize = lines.size * baseLineHeight + (lines.size - 1) * widthScale
        when (doc.lineAlignment()) {
            Align.LEFT -> {
                nextRectLeft += 0
            }
            Align.CENTER -> {
                nextRectLeft += (bounds.width() - widthSize).toInt() / 2
            }
            Align.RIGHT -> {
                nextRectLeft += (bounds.width() - widthSize).toInt()
            }
            else -> {

            }
        }
        // 竖排从右往左，列顺序反转
        lines.reverse()
        // After the reversal the first reading column is placed rightmost, and previousCharCount
        // counts the characters of earlier reading columns. No wordAlignment is applied, so every
        // column starts at the top of the bounds.
        lines.forEachIndexed { index, line ->
            line.bounds = Rect().apply {
                left = nextRectLeft
                right = (nextRectLeft + baseLineHeight).toInt()
                top = bounds.top
                bottom = bounds.bottom
            }
            val previousCharCount = lines.subList(index + 1, lines.size).sumOf {
                it.text.length
            }
            nextRectLeft = (nextRectLeft + line.bounds.width() + widthScale).toInt()
            var wordTop = line.bounds.top.toFloat()
            var charIndex = 0
            line.text.forEachIndexed { _, char ->
                val word = Word()
                word.text = char.toString()
                val centerSpaceWidth = (baseLineHeight - textPaint.measureText(char.toString())) / 2f
                word.x = centerSpaceWidth
                // Cell height is the ascent; the baseline uses the same centering as
                // layoutAutoScale: ascent −40 and descent 10 give top + (40 + 50) / 2 − 10 = top +
                // 35.
                val height = textPaint.fontMetrics.ascent.absoluteValue
                var rect = Rect().apply {
                    left = line.bounds.left
                    right = left + baseLineHeight.toInt()
                    top += wordTop.toInt()
                    bottom = top + height.toInt()
                }
                word.scale = rect.top.toFloat() + try {
                    0f + ((height + (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent)) / 2f) - textPaint.fontMetrics.descent
                } catch (e: Exception) {
                    0f
                }
                // The next character starts one ascent plus one tracking gap lower.
                wordTop += height + adjLineWeights
                word.layoutRect = rect
                doc.textPropertyArray.forEach { property ->
                    if (property.paints.isNotEmpty()) {
                        val paint = TextPaintStyle()
                        val unwrapRef = try {
                            property.paints[(previousCharCount + charIndex) % property.paints.size]
                        } catch (e: Exception) {
                            return
                        }
                        TextPaintHelper.applyTextStyle(unwrapRef, paint, textPaint.textSize, rect)
                        word.paints.add(paint)
                    }
                }
                if (doc.document.decorations.isNotEmpty()) {
                    val decoration = try {
                        doc.document.decorations[(previousCharCount + charIndex) % doc.document.decorations.size]
                    } catch (e: Exception) {
                        return
                    }
                    val element = Element()
                    element.content = decoration.backgroundType
                    element.tag = decoration.foregroundType
                    val localFile = File(parentDrawable.pad.localAssetPath, decoration.background.unwrapResourceRef())
                    if (localFile.exists() && localFile.isFile) {
                        if (element.content == "png") {
                            element.bitmap = BitmapFactory.decodeFile(localFile.absolutePath)
                        } else if (element.content == "svg") {
                            element.imagePath = localFile.absolutePath
                        }
                    }
                    val tagFile = File(parentDrawable.pad.localAssetPath, decoration.foreground.unwrapResourceRef())
                    if (tagFile.exists() && tagFile.isFile) {
                        if (element.tag == "png") {
                            element.previewBitmap = BitmapFactory.decodeFile(tagFile.absolutePath)
                        } else if (element.tag == "svg") {
                            element.localPath = tagFile.absolutePath
                        }
                    }
                    // Decoration size and offsets are ratios of the ascent here.
                    element.scaleX = decoration.widthRatio.unitToSp() * baseLineWidth
                    element.scaleY = decoration.heightRatio.unitToSp() * baseLineWidth
                    element.paddingLeft = decoration.offsetXRatio.unitToSp() * baseLineWidth
                    element.paddingTop = decoration.offsetYRatio.unitToSp() * baseLineWidth
                    val deltaX = (element.scaleX - word.layoutRect.width()) / 2f
                    val deltaY = (element.scaleY - word.layoutRect.height()) / 2f
                    element.rect = RectF().apply {
                        left = word.layoutRect.left + element.paddingLeft - deltaX
                        top = word.layoutRect.top + element.paddingTop - deltaY
                        right = left + element.scaleX
                        bottom = top + element.scaleY
                    }
                    word.element = element
                }
                line.words.add(word)
                charIndex++
            }
            addLine(line)
        }
        this.layoutLines = lines
    }

    /**
     * Horizontal rows at the configured font size; setText calls this for horizontal orientation.
     * Rows are one glyph box tall, and paragraphs wrap by a fixed character count when a font
     * width is set, or by measured width otherwise.
     */
    fun layoutVerticalFit(text: String) {
        var lineCount = doc.document.maxLine.unitToDp()
        if (lineCount < 1) {
            lineCount = 1
        }
        val heightRatio: Float = doc.document.leadingRatio.unitToSp() - 1
        val widthRatio: Float = doc.document.trackingRatio.unitToSp()
        val fontSize: Float = doc.document.fontSize.unitToSp()
        val textFontWidth: Float = doc.document.fontWidth.unitToSp()
        textPaint.textSize = fontSize
        // Row height is the glyph box, ascent plus descent; the row gap is heightRatio times it
        // and the tracking gap widthRatio times it.
        val baseLineWidth = textPaint.ascent().absoluteValue + textPaint.descent().absoluteValue
        val adjLineWeights: Float = widthRatio * baseLineWidth
        val widthScale: Float = heightRatio * baseLineWidth
        var lines: ArrayList<TextBlock> = arrayListOf()
        var lineStart = 0
        val spliteTextList = text.split("\n")
        val spliteTextSize = spliteTextList.size
        var maxText = ""
        // With a fixed character width, wrapping is by count: ceil((width + gap) / (charWidth +
        // gap)), at least 1. Width 300, character width 40 and no gap give 7.5, so 8 per row.
        if (textFontWidth != 0f) {
            val adjLineHeights0: Float = textFontWidth * baseLineWidth
            val maxCountH = try {
                ceil((bounds.width() + adjLineWeights) / (adjLineHeights0 + adjLineWeights)).toInt().let {
                    max(it, 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            spliteTextList.forEachIndexed { index, item ->
                val hCount = item.length / maxCountH
                if (hCount > 0) {
                    for (i in 0 until hCount) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        val start = i * maxCountH
                        newLine.text = item.substring(start, maxCountH * (i + 1))
                        lines.add(newLine)
                    }
                    if (item.length % maxCountH > 0) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        newLine.text = item.substring(maxCountH * hCount, item.length)
                        lines.add(newLine)
                    }
                } else {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item
                    lines.add(newLine)
                }
                if (index < spliteTextSize - 1 && lines.size > 0) {
                    lines[lines.size - 1].name = "\n"
                }
            }
        } else {
            // Without a fixed width each paragraph wraps by measured pixel width; empty paragraphs
            // stay as empty rows, so blank lines keep their height.
            spliteTextList.forEachIndexed { index, item ->
                if (item.isEmpty()) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item
                    lines.add(newLine)
                } else {
                    val textBounds: Rect = Rect()
                    textPaint.getTextBounds(item, 0, item.length, textBounds)
                    // A paragraph whose ink bounds plus one tracking gap per character fit the
                    // width stays on one row.
                    if (textBounds.width() + (item.length * adjLineWeights) <= bounds.width()) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        newLine.text = item
                        lines.add(newLine)
                    } else {
                        lineStart = 0
                        // Otherwise characters are added from lineStart; once the run plus its
                        // gaps passes width plus half the text size, the run before the newest
                        // character becomes a row and that character starts the next. Width 100,
                        // characters 30 wide, size 30 and no tracking give a limit of 115: at j =
                        // 4 the run is 120, so characters 0–2 form a row and lineStart becomes 3.
                        for (j in 1..item.length) {
                            var currentWidth =
                                textPaint.measureText(item, lineStart, j) + ((j - lineStart) * adjLineWeights)
                            if (currentWidth > bounds.width() + textPaint.textSize / 2) {
                                val start = lineStart
                                lineStart = j - 1
                                // 分行
                                val wordText = item.substring(start, lineStart)
                                val newLine = TextBlock()
                                newLine.name = ""
                                newLine.text = wordText
                                lines.add(newLine)
                            }
                        }
                        // If no run passed the limit, the half-size tolerance let the whole
                        // paragraph through, so it becomes one row.
                        if (lineStart == 0) {
                            val newLine = TextBlock()
                            newLine.name = ""
                            newLine.text = item
                            lines.add(newLine)
                        }
                        // Characters after the last break form the paragraph's final row.
                        if (lineStart > 0 && lineStart < item.length) {
                            val wordText = item.substring(lineStart, item.length)
                            val newLine = TextBlock()
                            newLine.name = ""
                            newLine.text = wordText
                            lines.add(newLine)
                        }
                    }
                }
                if (index < spliteTextSize - 1 && lines.size > 0) {
                    lines[lines.size - 1].name = "\n"
                }
            }
        }
        // Rows beyond lineCount are dropped from the end.
        if (lines.size > lineCount) {
            val temp: ArrayList<TextBlock> = arrayListOf()
            temp.addAll(lines.subList(0, lineCount))
            lines = temp
        }
        lines.forEachIndexed { index, it ->
            if (index < lineCount && it.text.length > maxText.length) {
                maxText = it.text
            }
        }
        var nextRectTop = bounds.top.toFloat()
        // Block height is rows times row height plus the gaps between them, and lineAlignment
        // places it vertically: 3 rows of 50 with gap 10 make 170, which CENTER starts 65 px down
        // in 300.
        val heightSize = lines.size * baseLineWidth + (lines.size - 1) * widthScale
        when (doc.lineAlignment()) {
            Align.CENTER -> {
                nextRectTop += (bounds.height() - heightSize).toInt() / 2
            }
            Align.TOP -> {
                nextRectTop += 0
            }
            Align.BOTTOM -> {
                nextRectTop += (bounds.height() - heightSize).toInt()
            }
            else -> {

            }
        }
        // previousCharCount is the character count of earlier rows, so paint and decoration
        // cycling continues across rows.
        lines.forEachIndexed { index, line ->
            val previousLines = lines.subList(0, index)
            val previousCharCount = previousLines.sumOf {
                it.text.length
            }
            line.bounds = Rect().apply {
                left = bounds.left
                right = bounds.right
                top = nextRectTop.toInt()
                // Rows span the full width; ceil makes each row a whole number of pixels, and the
                // next row starts that far plus the row gap below.
                bottom = top + ceil(baseLineWidth).toInt()
            }
            nextRectTop += line.bounds.height() + widthScale
            var lineLeft = line.bounds.left.toFloat()
            var lineWidth: Float
            val gapCount: Int
            if (textFontWidth != 0f) {
                // Row width for alignment counts one tracking gap per character with a fixed width
                // and one fewer when measured: 5 characters of 40 with gap 4 give 220 fixed and
                // 216 measured.
                lineWidth = line.text.length * baseLineWidth * textFontWidth
                gapCount = line.text.length
            } else {
                lineWidth = textPaint.measureText(line.text)
                gapCount = line.text.length - 1
            }
            lineWidth += gapCount * adjLineWeights
            // wordAlignment places the row: LEFT and other values keep the left edge, CENTER adds
            // half the spare width and RIGHT all of it, so a 216 px row centered in 300 starts 42
            // px in.
            when (doc.wordAlignment()) {
                Align.LEFT -> {
                    lineLeft += 0
                }
                Align.CENTER -> {
                    lineLeft += (line.bounds.width() - lineWidth) / 2f
                }
                Align.RIGHT -> {
                    lineLeft += line.bounds.width() - lineWidth
                }
                else -> {

                }
            }
            var charIndex = 0
            line.text.forEachIndexed { _, char ->
                val word = Word()
                word.text = char.toString()
                // Cell width is row height × fontWidth, or the character's measured advance; the
                // next cell begins after it plus the tracking gap.
                var width = 1f
                if (textFontWidth != 0f) {
                    width = baseLineWidth * textFontWidth
                } else {
                    width = textPaint.measureText(char.toString())
                }
                val rect = Rect().apply {
                    left += lineLeft.toInt()
                    right = left + width.toInt()
                    top = line.bounds.top
                    bottom = top + baseLineWidth.toInt()
                }
                // Baseline: the glyph box centered on the row. Since the row here is exactly one
                // glyph box, ascent −40 and descent 10 give top + 25 − 10 + 25 = top + 40, one
                // ascent down.
                word.scale = (textPaint.fontMetrics.descent.absoluteValue + textPaint.fontMetrics.ascent.absoluteValue) / 2f - textPaint.fontMetrics.descent.absoluteValue + baseLineWidth / 2f + rect.top
                lineLeft += width + adjLineWeights
                word.layoutRect = rect
                doc.textPropertyArray.forEach { property ->
                    if (property.paints.isNotEmpty()) {
                        val paint = TextPaintStyle()
                        val unwrapRef = try {
                            property.paints[(previousCharCount + charIndex) % property.paints.size]
                        } catch (e: Exception) {
                            return
                        }
                        TextPaintHelper.applyTextStyle(unwrapRef, paint, textPaint.textSize, rect)
                        word.paints.add(paint)
                    }
                }
                if (doc.document.decorations.isNotEmpty()) {
                    val decoration = try {
                        doc.document.decorations[(previousCharCount + charIndex) % doc.document.decorations.size]
                    } catch (e: Exception) {
                        return
                    }
                    val element = Element()
                    element.content = decoration.backgroundType
                    element.tag = decoration.foregroundType
                    val localFile = File(parentDrawable.pad.localAssetPath, decoration.background.unwrapResourceRef())
                    if (localFile.exists() && localFile.isFile) {
                        if (element.content == "png") {
                            element.bitmap = BitmapFactory.decodeFile(localFile.absolutePath)
                        } else if (element.content == "svg") {
                            element.imagePath = localFile.absolutePath
                        }
                    }
                    val tagFile = File(parentDrawable.pad.localAssetPath, decoration.foreground.unwrapResourceRef())
                    if (tagFile.exists() && tagFile.isFile) {
                        if (element.tag == "png") {
                            element.previewBitmap = BitmapFactory.decodeFile(tagFile.absolutePath)
                        } else if (element.tag == "svg") {
                            element.localPath = tagFile.absolutePath
                        }
                    }
                    element.scaleX = decoration.widthRatio.unitToSp() * baseLineWidth
                    element.scaleY = decoration.heightRatio.unitToSp() * baseLineWidth
                    element.paddingLeft = decoration.offsetXRatio.unitToSp() * baseLineWidth
                    element.paddingTop = decoration.offsetYRatio.unitToSp() * baseLineWidth
                    val deltaX = (element.scaleX - word.layoutRect.width()) / 2f
                    val deltaY = (element.scaleY - word.layoutRect.height()) / 2f
                    element.rect = RectF().apply {
                        left = word.layoutRect.left + element.paddingLeft - deltaX
                        top = word.layoutRect.top + element.paddingTop - deltaY
                        right = left + element.scaleX
                        bottom = top + element.scaleY
                    }
                    word.element = element
                }
                line.words.add(word)
                charIndex++
            }
            addLine(line)
        }
        this.layoutLines = lines
    }

    /**
     * Horizontal rows with no configured font size: a size is derived so the widest paragraph fits
     * the width and the rows fit the height, then wrapping and placement follow layoutVerticalFit
     * with initScaleSizeH as row height.
     */
    fun layoutHorizontalFit(text: String) {
        var lineCount = doc.document.maxLine.unitToDp()
        if (lineCount < 1) {
            lineCount = 1
        }
        val heightRatio: Float = doc.document.leadingRatio.unitToSp() - 1
        val widthRatio: Float = doc.document.trackingRatio.unitToSp()
        val fontSize: Float = doc.document.fontSize.unitToSp()
        val textFontWidth: Float = doc.document.fontWidth.unitToSp()
        val infoList: Array<TzItemTextPropertyDoc> = doc.textPropertyArray
        val count = infoList.size
        var moveX = 0f
        var moveY = 0f
        for (i in 0 until count) {
            infoList[i].paints.forEach {
                moveX = max(moveX, it.offsetXRatio.unitToSp())
                moveY = max(moveY, it.offsetYRatio.unitToSp())
            }
        }
        val baseHeight = min(bounds.width(), bounds.height()).toFloat()
        // Starting row height: the height shared by lineCount rows and their gaps, capped by the
        // shorter side; it is also kept as minSize, the lower bound of the final size. Height 200,
        // two rows and heightRatio 0.2 give 200 / 2.2 ≈ 90.9.
        var initScaleSizeH = try {
            min(
                bounds.height() / (lineCount.toFloat() + (lineCount - 1
                    .toFloat()) * heightRatio), baseHeight
            )
        } catch (e: Exception) {
            return
        }
        var lines: ArrayList<TextBlock> = arrayListOf()
        var maxTextLength = 0
        var widestLength = 0
        var lineStart = 0
        val spliteTextList = text.split("\n")
        var maxText = text
        var textWidth = 0f
        val minSize = initScaleSizeH
        // Paragraphs are measured at size 20 only to compare them: maxText is the widest one and
        // widestLength its character count, while maxTextLength is the largest character count.
        spliteTextList.forEachIndexed { _, item ->
            if (item.length > maxTextLength) {
                maxTextLength = item.length
            }
            textPaint.textSize = 20f
            val currentWidth = textPaint.measureText(item)
            if (textWidth < currentWidth) {
                textWidth = currentWidth
                widestLength = item.length
                maxText = item
            }
        }

        // With a fixed width the size is the width over the longest paragraph's characters times
        // fontWidth plus tracking: 300 / (10 × 0.9 + 10 × 0.1) = 30.
        if (textFontWidth != 0f) {
            // 单词宽度固定，可以反推字号
            initScaleSizeH = bounds.width() / ((maxTextLength.toFloat() * textFontWidth) + (maxTextLength.toFloat() * widthRatio))
        } else {
            // Without a fixed width the widest paragraph is measured at minSize, tracking is added
            // when positive, and the size is scaled proportionally: width 300, minSize 50 and a
            // measured 500 give floor(300 × 50 / 500) = 30.
            textPaint.textSize = minSize
            val currentWidth = ceil(textPaint.measureText(maxText))
            val adjWidth = if (widthRatio > 0f) {
                currentWidth + widestLength * minSize * widthRatio
            } else {
                currentWidth
            }
            initScaleSizeH = floor(bounds.width() * minSize / adjWidth)
        }
        // With several paragraphs the size is also capped by the height shared among that many
        // rows and their gaps.
        if (spliteTextList.size > 1) {
            initScaleSizeH = min(
                initScaleSizeH,
                try {
                    bounds.height().toFloat() / (spliteTextList.size.toFloat() + (spliteTextList.size - 1.toFloat()) * heightRatio)
                } catch (e: Exception) {
                    return
                }
            )
        }
        // The size is capped by the shorter side and raised to at least minSize, so with minSize
        // 50 a computed 30 becomes 50.
        initScaleSizeH = max(min(initScaleSizeH, baseHeight), minSize)
        // The glyph box is measured at the row height and the text size scaled so the box matches
        // it: row height 50 with a box of 60 gives floor(50 / 60 × 50) = 41.
        textPaint.textSize = initScaleSizeH
        // 按字体实际高度修正字号，布局仍按 initScaleSizeH 计算
        val fittedTextSize = floor(initScaleSizeH / (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent) * initScaleSizeH)
        textPaint.textSize = fittedTextSize
        // Row gap and tracking gap are ratios of the row height, not of the reduced text size.
        val widthScale: Float = heightRatio * initScaleSizeH
        val adjLineWeights: Float = widthRatio * initScaleSizeH
        val spliteTextSize = spliteTextList.size
        // Wrapping below matches layoutVerticalFit, with initScaleSizeH as the fixed-width base
        // and measurements taken at the reduced text size.
        if (textFontWidth != 0f) {
            val adjLineHeights0: Float = textFontWidth * initScaleSizeH
            val maxCountH = try {
                ceil((bounds.width() + adjLineWeights) / (adjLineHeights0 + adjLineWeights)).toInt().let {
                    max(it, 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            spliteTextList.forEachIndexed { index, item ->
                val hCount = item.length / maxCountH
                if (hCount > 0) {
                    for (i in 0 until hCount) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        val start = i * maxCountH
                        newLine.text = item.substring(start, maxCountH * (i + 1))
                        lines.add(newLine)
                    }
                    if (item.length % maxCountH > 0) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        newLine.text = item.substring(maxCountH * hCount, item.length)
                        lines.add(newLine)
                    }
                } else {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item
                    lines.add(newLine)
                }
                if (index < spliteTextSize - 1 && lines.size > 0) {
                    lines[lines.size - 1].name = "\n"
                }
            }
        } else {
            spliteTextList.forEachIndexed { index, item ->
                if (item.isEmpty()) {
                    val newLine = TextBlock()
                    newLine.name = ""
                    newLine.text = item
                    lines.add(newLine)
                } else {
                    val textBounds: Rect = Rect()
                    textPaint.getTextBounds(item, 0, item.length, textBounds)
                    val tempWidth = textPaint.measureText(item)
                    if (textBounds.width() + (item.length * adjLineWeights) <= bounds.width()) {
                        val newLine = TextBlock()
                        newLine.name = ""
                        newLine.text = item
                        lines.add(newLine)
                    } else {
                        lineStart = 0
                        for (j in 1..item.length) {
                            var currentWidth =
                                textPaint.measureText(item, lineStart, j) + ((j - lineStart) * adjLineWeights)
                            if (currentWidth > bounds.width() + textPaint.textSize / 2) {
                                val start = lineStart
                                lineStart = j - 1
                                // 分行
                                val wordText = item.substring(start, lineStart)
                                val newLine = TextBlock()
                                newLine.name = ""
                                newLine.text = wordText
                                lines.add(newLine)
                            }
                        }
                        if (lineStart == 0) {
                            val newLine = TextBlock()
                            newLine.name = ""
                            newLine.text = item
                            lines.add(newLine)
                        }
                        if (lineStart > 0 && lineStart < item.length) {
                            val wordText = item.substring(lineStart, item.length)
                            val newLine = TextBlock()
                            newLine.name = ""
                            newLine.text = wordText
                            lines.add(newLine)
                        }
                    }
                }
                if (index < spliteTextSize - 1 && lines.size > 0) {
                    lines[lines.size - 1].name = "\n"
                }
            }
        }
        if (lines.size > lineCount) {
            val temp: ArrayList<TextBlock> = arrayListOf()
            temp.addAll(lines.subList(0, lineCount))
            lines = temp
        }
        maxText = ""
        lines.forEachIndexed { index, it ->
            if (index < lineCount && it.text.length > maxText.length) {
                maxText = it.text
            }
        }
        var nextRectTop = bounds.top.toFloat()
        // Block height for lineAlignment uses initScaleSizeH as the row height.
        val heightSize = lines.size * initScaleSizeH + (lines.size - 1) * widthScale
        when (doc.lineAlignment()) {
            Align.CENTER -> {
                nextRectTop += (bounds.height() - heightSize).toInt() / 2
            }
            Align.TOP -> {
                nextRectTop += 0
            }
            Align.BOTTOM -> {
                nextRectTop += (bounds.height() - heightSize).toInt()
            }
            else -> {

            }
        }
        lines.forEachIndexed { index, line ->
            val previousLines = lines.subList(0, index)
            val previousCharCount = previousLines.sumOf {
                it.text.length
            }
            line.bounds = Rect().apply {
                left = bounds.left
                right = bounds.right
                top = nextRectTop.toInt()
                // Each row is ceil(initScaleSizeH) pixels tall, taller than the reduced glyph box.
                bottom = top + ceil(initScaleSizeH).toInt()
            }
            nextRectTop += line.bounds.height() + widthScale
            var lineLeft = line.bounds.left.toFloat()
            var lineWidth: Float
            val gapCount: Int
            if (textFontWidth != 0f) {
                // Fixed-width rows are sized from the row height; measured rows use textPaint at
                // the reduced size.
                lineWidth = line.text.length * initScaleSizeH * textFontWidth
                gapCount = line.text.length
            } else {
                lineWidth = textPaint.measureText(line.text)
                gapCount = line.text.length - 1
            }
            lineWidth += gapCount * adjLineWeights
            when (doc.wordAlignment()) {
                Align.LEFT -> {
                    lineLeft += 0
                }
                Align.CENTER -> {
                    lineLeft += (line.bounds.width() - lineWidth) / 2f
                }
                Align.RIGHT -> {
                    lineLeft += line.bounds.width() - lineWidth
                }
                else -> {

                }
            }
            var charIndex = 0
            line.text.forEachIndexed { _, char ->
                val word = Word()
                word.text = char.toString()
                var width = 1f
                if (textFontWidth != 0f) {
                    width = initScaleSizeH * textFontWidth
                } else {
                    width = textPaint.measureText(char.toString())
                }
                val rect = Rect().apply {
                    left += lineLeft.toInt()
                    right = (left + width.toInt())
                    top = line.bounds.top
                    bottom = top + initScaleSizeH.toInt()
                }
                // Baseline: the reduced glyph box centered in the taller row. Row 50, ascent −33
                // and descent 8 give top + 20.5 − 8 + 25 = top + 37.5.
                word.scale = (textPaint.fontMetrics.descent.absoluteValue + textPaint.fontMetrics.ascent.absoluteValue) / 2f - textPaint.fontMetrics.descent.absoluteValue + initScaleSizeH / 2f + rect.top
                lineLeft += width + adjLineWeights
                word.layoutRect = rect
                doc.textPropertyArray.forEach { property ->
                    if (property.paints.isNotEmpty()) {
                        val paint = TextPaintStyle()
                        val unwrapRef = try {
                            property.paints[(previousCharCount + charIndex) % property.paints.size]
                        } catch (e: Exception) {
                            return
                        }
                        TextPaintHelper.applyTextStyle(unwrapRef, paint, textPaint.textSize, rect)
                        word.paints.add(paint)
                    }
                }
                if (doc.document.decorations.isNotEmpty()) {
                    val decoration = try {
                        doc.document.decorations[(previousCharCount + charIndex) % doc.document.decorations.size]
                    } catch (e: Exception) {
                        return
                    }
                    val element = Element()
                    element.content = decoration.backgroundType
                    element.tag = decoration.foregroundType
                    val localFile = File(parentDrawable.pad.localAssetPath, decoration.background.unwrapResourceRef())
                    if (localFile.exists() && localFile.isFile) {
                        if (element.content == "png") {
                            element.bitmap = BitmapFactory.decodeFile(localFile.absolutePath)
                        } else if (element.content == "svg") {
                            element.imagePath = localFile.absolutePath
                        }
                    }
                    val tagFile = File(parentDrawable.pad.localAssetPath, decoration.foreground.unwrapResourceRef())
                    if (tagFile.exists() && tagFile.isFile) {
                        if (element.tag == "png") {
                            element.previewBitmap = BitmapFactory.decodeFile(tagFile.absolutePath)
                        } else if (element.tag == "svg") {
                            element.localPath = tagFile.absolutePath
                        }
                    }
                    // Decoration size and offsets scale with the row height.
                    element.scaleX = decoration.widthRatio.unitToSp() * initScaleSizeH
                    element.scaleY = decoration.heightRatio.unitToSp() * initScaleSizeH
                    element.paddingLeft = decoration.offsetXRatio.unitToSp() * initScaleSizeH
                    element.paddingTop = decoration.offsetYRatio.unitToSp() * initScaleSizeH
                    val deltaX = (element.scaleX - word.layoutRect.width()) / 2f
                    val deltaY = (element.scaleY - word.layoutRect.height()) / 2f
                    element.rect = RectF().apply {
                        left = word.layoutRect.left + element.paddingLeft - deltaX
                        top = word.layoutRect.top + element.paddingTop - deltaY
                        right = left + element.scaleX
                        bottom = top + element.scaleY
                    }
                    word.element = element
                }
                line.words.add(word)
                charIndex++
            }
            addLine(line)
        }
        this.layoutLines = lines
        layoutLines.forEach { line ->
            val debugText = line.text + line.name
        }
    }

    /**
     * A font size counts as configured only when its converted magnitude exceeds 0.1; 0 or 0.05
     * selects the auto-fitting layouts.
     */
    fun hasFontSize(): Boolean {
        return Math.abs(doc.document.fontSize.unitToSp()) > 0.1
    }

    /**
     * Only orientation 1 is vertical; every other value, including 0, is treated as horizontal.
     */
    fun isHorizontal() : Boolean {
        return doc.document.orientation != 1
    }

    /**
     * With layoutInMainThread false the layout runs in a coroutine on singleThreadScope and this
     * returns at once; both paths go through setText with its lock and refresh.
     */
    fun setTextAsync(text: String, layoutInMainThread: Boolean) {
        if (layoutInMainThread) {
            setText(text)
        } else {
            singleThreadScope.launch {
                setText(text)
            }
        }
    }

    /**
     * invalidateSelf is overridden below to forward to parentDrawable, so this asks the parent to
     * redraw from mainScope.
     */
    fun scheduleRefresh() {
        mainScope.launch {
            DebugLog.log("refresh text")
            invalidateSelf()
        }
    }

    /**
     * Only logs: layout is not redone here, so text keeps the geometry of the bounds in effect at
     * the last setText.
     */
    override fun onBoundsChange(bounds: Rect) {
        DebugLog.log("${this::class.simpleName} | ${this.hashCode()} invoke onBoundsChange ${bounds.toShortString()}")
    }

    /**
     * The lock keeps the list consistent when a layout routine is called outside setText; inside
     * setText it is already held and is reentered.
     */
    fun addLine(inLine: TextBlock) {
        synchronized(this@TextLayoutDrawable) {
            lines.add(inLine)
        }
    }

    /**
     * Takes effect on the next draw, requested from the parent.
     */
    fun setShowBorder(show: Boolean) {
        showBorder = show
        invalidateSelf()
    }

    /**
     * Logs every bounds change, then stores the bounds through Drawable; insetBounds changes only
     * in attachInsetBounds.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        Rect(left, top, right, bottom).let {
            DebugLog.log("${this::class.simpleName} | ${this.hashCode()} invoke setBounds ${it.toShortString()}")
        }
        super.setBounds(left, top, right, bottom)
    }

    /**
     * Redraws go to parentDrawable and the Drawable callback is not used, so every invalidation
     * here (alpha, color filter, border, text refresh) reaches the parent.
     */
    override fun invalidateSelf() {
        parentDrawable.invalidateSelf()
    }

}
