/*
 * Shows a string cut to a line limit with a trailing more label, and on click toggles between that
 * and the full string followed by a put away label. setContent measures the text with a
 * StaticLayout at the view's width minus padding. It then trims characters until the cut text,
 * ellipsis and more label fit in maxLines, and records whether toggling is possible. onSizeChanged
 * reruns setContent when the width changes. Here expanded is true while the cut form is shown.
 */
package com.baidu.tzeditor.view.wiget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.baidu.dumate.R
import com.baidu.dumate.R.styleable as StyleableAttrs

class ExpandAndWrapTextView : AppCompatTextView, View.OnClickListener {
    private var fullText: String? = null
    private var availableWidth = 0

    private var expandable = false
    private var expanded = false

    private var moreSpan: SpannableString? = null
    private var lessSpan: SpannableString? = null

    private var fullLayout: Layout? = null

    /**
     * This is the line limit for the cut form; expandMaxLines overrides it and also caps the
     * TextView itself.
     */
    private var maxLines = 3
    private var textColor = resources.getColor(R.color.color_E5ffffff)

    private lateinit var moreText: String
    private var moreColor = 0

    private lateinit var lessText: String
    private var lessColor = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        moreText = resources.getString(R.string.more)
        moreColor = resources.getColor(R.color.color_5B5A62)

        lessText = resources.getString(R.string.put_away)
        lessColor = resources.getColor(R.color.color_5B5A62)

        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.expandAndWrapTextView)

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandMaxLines)) {
            maxLines = array.getInt(StyleableAttrs.expandAndWrapTextView_expandMaxLines, 1)
            setMaxLines(maxLines)
        }

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandTextColor)) {
            textColor = array.getColor(StyleableAttrs.expandAndWrapTextView_expandTextColor, context.getColor(R.color.color_E5ffffff))
            setTextColor(textColor)
        }

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandMoreText)) {
            moreText = "${array.getString(StyleableAttrs.expandAndWrapTextView_expandMoreText)}"
        }

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandMoreColor)) {
            moreColor = array.getColor(StyleableAttrs.expandAndWrapTextView_expandMoreColor, context.getColor(R.color.color_5B5A62))
        }

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandLessText)) {
            lessText = "${array.getString(StyleableAttrs.expandAndWrapTextView_expandLessText)}"
        }

        if (array.hasValue(StyleableAttrs.expandAndWrapTextView_expandLessColor)) {
            lessColor = array.getColor(StyleableAttrs.expandAndWrapTextView_expandLessColor, context.getColor(R.color.color_5B5A62))
        }

        array.recycle()

        // The spans are built only once, so the label texts and colours must be settled before
        // this call.
        applySpans()

        setOnClickListener(this)
    }

    /**
     * Measures with the view's paint and line spacing at the content width; callers first check
     * that this width is positive.
     */
    private fun buildLayout(content: String): Layout {
        return StaticLayout(
            content, paint, availableWidth - paddingLeft - paddingRight,
            Layout.Alignment.ALIGN_NORMAL,
            lineSpacingMultiplier, lineSpacingExtra, false
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a width change starts a relayout, so height changes caused by the new text do not
        // loop back here.
        if (w != availableWidth) {
            availableWidth = w
            // Lays the stored content out again at the new width.
            post { fullText?.let { setContent(it) } }
        }
    }

    private fun applySpans() {
        if (moreSpan == null) {
            moreSpan = SpannableString(moreText)
        }

        moreSpan?.setSpan(ForegroundColorSpan(moreColor), 0, moreText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        moreSpan?.setSpan(StyleSpan(Typeface.BOLD), 0, moreText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        if (lessSpan == null) {
            lessSpan = SpannableString(lessText)
        }

        lessSpan?.setSpan(ForegroundColorSpan(lessColor), 0, lessText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        lessSpan?.setSpan(StyleSpan(Typeface.BOLD), 0, lessText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    @SuppressLint("ResourceType")
    private fun getMoreSpan(): SpannableString? {
        return moreSpan
    }

    @SuppressLint("ResourceType")
    private fun getLessSpan(): SpannableString? {
        return lessSpan
    }

    /**
     * 展开时
     */
    private fun showExpanded() {
        setMaxLines(Int.MAX_VALUE)

        fullText?.let {
            // The text plus the put away label is measured. If that takes more lines than the bare
            // text, the label goes on a new line; otherwise it follows a space. For example, text
            // that fills exactly 5 lines takes 6 with the label, so a newline is added. fullLayout
            // comes from the last setContent.
            val lines = buildLayout(it + getLessSpan()).lineCount

            setText(if (lines > fullLayout!!.lineCount) "$it \n" else "$it ")
        }

        append(getLessSpan())
    }

    override fun onClick(v: View?) {
        if (expandable) {
            // Shows the full text. The else branch returns to the cut form by rerunning
            // setContent, which sets expanded back to true.
            if (expanded) {
                expanded = false
                showExpanded()
            } else {
                expanded = true
                setContent(fullText!!)
            }
        }
    }

    /**
     * 设置内容
     */
    fun setContent(content: String) {
        fullText = content

        if (content.isEmpty()) {
            return
        }

        // Until a usable width is known, the text is shown as is; onSizeChanged lays it out again.
        if (availableWidth - paddingLeft - paddingRight <= 0) {
            expandable = false
            expanded = false
            setText(content)
            return
        }

        fullLayout = buildLayout(content)
        var showText = content
        fullLayout?.let {
            if (it.lineCount > maxLines) {
                expandable = true
                expanded = true

                // This is the offset just past the last allowed line. With maxLines 3 and line
                // ends at 20, 41 and 63, the text is cut to its first 63 characters.
                val lineEndIndex = fullLayout!!.getLineEnd(maxLines - 1)
                if (lineEndIndex < fullText!!.length) {
                    showText = fullText!!.substring(0, fullLayout!!.getLineEnd(maxLines - 1))
                }

                var layout = buildLayout(showText + "... " + moreText)

                // Each pass drops one character and builds a new StaticLayout, stopping once the
                // measured string fits. If the text empties, the loop ends even when the labels
                // alone exceed the limit.
                while (layout.lineCount > maxLines) {
                    val i = showText.length - 1
                    if (i == -1) {
                        break
                    }
                    showText = showText.substring(0, i)
                    layout = buildLayout(showText + "... " + moreText)
                }

                // The ellipsis stays in plain text, and the more label is appended below as a
                // styled span, matching the measured string.
                showText += "... "
            } else {
                expandable = false
                expanded = false
            }
        }

        setText(showText)

        if (expanded) {
            append(getMoreSpan())
        }
    }
}
