/*
 * Turns a websearch tool call into a WebSearchTool part and draws it as a vertical list of
 * clickable result rows. parse takes the query, an optional count and upstream from the call's
 * input and metadata. It builds results from a metadata array or, when neither array key exists,
 * from the plain-text output via parseTextResults. render uses only those results: each becomes a
 * row with a round icon and a one-line title, and tapping a row passes its url to openLink.
 * getLabel and getPermission cast the part back to WebSearchTool, so they expect parts this
 * renderer produced.
 */
package tool.render

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baidu.dumate.R
import com.baidu.dumate.conversation.model.domain.Part
import com.bumptech.glide.Glide

import kotlin.math.max

import org.json.JSONArray
import org.json.JSONObject

class WebSearchRenderer : ToolRenderer {
    override val toolName = "websearch"

    /**
     * count stays null when the input lacks the key or holds JSON null, so an absent count can be
     * told apart from an explicit 0.
     */
    override fun parse(common: ToolCommonFields): Part.ToolPart {
        return Part.ToolPart.WebSearchTool(
            id = common.id,
            messageID = common.messageID,
            callID = common.callID,
            status = common.status,
            title = common.serverTitle,
            time = common.time,
            errorMessage = common.errorMessage,
            query = common.input.optString("query"),
            count = optInteger(common.input, "count"),
            results = parseSearchResults(common.metadata, common.output),
            upstream = common.metadata.optString("upstream"),
            rawOutput = common.output,
            inputDescription = common.input.optString("description"),
        )
    }

    override fun render(context: Context, part: Part.ToolPart): View? {
        // Precondition: part must be a WebSearchTool; any other ToolPart makes this cast throw
        // ClassCastException.
        val search = part as Part.ToolPart.WebSearchTool
        // With no results there is no detail view at all, rather than an empty padded container.
        if (search.results.isEmpty()) return null
        val list = LinearLayout(context).apply {
            id = R.id.websearch_detail_list
            layoutParams = ViewGroup.LayoutParams(matchParent(), wrapContent())
            orientation = LinearLayout.VERTICAL
            // WebSearch 列表区使用左右共 36dp padding。
            setPadding(dp(context, 18), dp(context, 16), dp(context, 18), dp(context, 16))
        }
        // Only the first row is flagged, so createRowLayout leaves out its top margin and later
        // rows sit 20dp apart.
        search.results.forEachIndexed { index, item ->
            list.addView(createRow(context, item, index == 0))
        }
        return list
    }

    override fun getLabel(part: Part.ToolPart): String {
        val search = part as Part.ToolPart.WebSearchTool
        return "已搜索・${search.query}"
    }

    override fun getPermission(part: Part.ToolPart): SummaryContribution {
        val search = part as Part.ToolPart.WebSearchTool
        // count reports how many results were parsed, not the count requested in the input; label
        // is non-empty only for AI-assistant searches.
        return SummaryContribution("websearch", count = search.results.size, label = if (search.isAiAssistant) "ai_assistant" else "")
    }

    private fun createRow(
        context: Context,
        item: Part.WebSearchResultItem,
        isFirst: Boolean,
    ): View {
        // Tapping anywhere in the row opens the result's url; openLink ignores an empty url, so a
        // row without a link is clickable but does nothing.
        val row = createRowLayout(context, isFirst, topMarginDp = 20).apply {
            id = R.id.websearch_detail_row
            gravity = Gravity.TOP
            setOnClickListener { openLink(context, item.url) }
        }
        val iconWrapper = LinearLayout(context).apply {
            id = R.id.websearch_detail_row_icon_wrapper
            // The fixed 26dp height with vertical centering leaves 1dp above and below the 24dp
            // icon inside the top-aligned row.
            layoutParams = LinearLayout.LayoutParams(wrapContent(), dp(context, 26))
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        iconWrapper.addView(createIcon(context, item, 24).apply { id = R.id.websearch_detail_row_icon })
        row.addView(iconWrapper)
        row.addView(TextView(context).apply {
            id = R.id.websearch_detail_row_title
            // Zero width with weight 1 gives the title all the space left after the icon, so a
            // long title is ellipsized at the row's end.
            layoutParams = LinearLayout.LayoutParams(0, wrapContent(), 1f).apply {
                setMargins(dp(context, 12), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }
            text = item.title
            textSize = 14f
            setTextColor(ContextCompat.getColor(context, R.color.tool_text_secondary))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        })
        return row
    }

    private fun createIcon(context: Context, item: Part.WebSearchResultItem, size: Int): ImageView {
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(context, size), dp(context, size))
            // 居中裁切填充，并按圆形背景轮廓裁切。
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.ic_websearch_default_link)
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, R.color.tool_card_white))
                // The stroke is the 1dp pixel size halved by integer division and floored at one
                // pixel: 3px becomes 1px, and 1px becomes 0, which is raised to 1.
                setStroke(max(1, dp(context, 1) / 2), ContextCompat.getColor(context, R.color.tool_border))
            }
            clipToOutline = true
            // With an empty icon url, the default drawable set above stays; otherwise Glide loads
            // the icon and shows the same drawable while loading or on error.
            if (item.icon.isNotEmpty()) {
                Glide.with(context).load(item.icon).placeholder(R.drawable.ic_websearch_default_link).error(R.drawable.ic_websearch_default_link).into(this)
            }
        }
    }

    private fun createRowLayout(context: Context, isFirst: Boolean, topMarginDp: Int): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent()).apply {
                if (!isFirst) {
                    topMargin = dp(context, topMarginDp)
                }
            }
            orientation = LinearLayout.HORIZONTAL
            isClickable = true
            isFocusable = true
        }
    }

    private fun openLink(context: Context, url: String) {
        if (url.isEmpty()) return
        // 先尝试打开链接，未处理时走备用方式。
        if (!ToolViews.handleLink(context, url)) {
            ToolViews.openExternal(context, url)
        }
    }

    /**
     * A key whose value can't be read as a number yields optInt's default 0, not null.
     */
    private fun optInteger(input: JSONObject, key: String): Int? = if (input.has(key) && !input.isNull(key)) input.optInt(key) else null

    private fun parseSearchResults(metadata: JSONObject, output: String): List<Part.WebSearchResultItem> {
        // searchResults wins over results, and an array that is present but empty still wins,
        // giving no items instead of falling back to text parsing.
        val results = metadata.optJSONArray("searchResults") ?: metadata.optJSONArray("results")
        if (results != null) {
            // 优先使用 metadata 中的结果数组，缺失时回退到解析文本输出。
            return parseResults(results)
        }
        return parseTextResults(output)
    }

    private fun parseResults(results: JSONArray): List<Part.WebSearchResultItem> {
        val parsed = mutableListOf<Part.WebSearchResultItem>()
        for (i in 0 until results.length()) {
            // Non-object entries are skipped and missing fields become empty strings, so items
            // here may have an empty title or url, unlike those from the text path.
            results.optJSONObject(i)?.let { item -> parsed.add(Part.WebSearchResultItem(item.optString("title"), item.optString("url"), item.optString("snippet"), item.optString("icon"))) }
        }
        return parsed
    }

    fun parseTextResults(output: String): List<Part.WebSearchResultItem> {
        if (output.isBlank()) return emptyList()
        // Normalizing line endings lets the split and every regex below deal only with \n.
        val normalized = output.replace("\r\n", "\n").replace('\r', '\n')
        // The text is split only at a run of blank lines followed by a numbered marker such as "2.
        // " or "[2] ", so blank lines inside a result's content stay in its block.
        val blocks = normalized.split(Regex("\\n\\n+(?=(?:\\d+\\.|\\[\\d+])\\s)"))
        // Labels must follow a newline, so one on a block's first line is never matched; the url
        // ends at the first whitespace.
        val urlRegex = Regex("\\n\\s*链接:\\s*(https?://[^\\s\\n]+)")
        // The url group is optional, so an icon line without an http(s) url gives an empty icon.
        val iconRegex = Regex("\\n\\s*icon:\\s*(https?://[^\\s\\n]+)?")
        // Content takes everything after the label to the end of the block, including any later
        // lines.
        val snippetRegex = Regex("\\n\\s*内容:\\s*([\\s\\S]*)")
        val parsed = mutableListOf<Part.WebSearchResultItem>()
        for (block in blocks) {
            val url = urlRegex.find(block)?.groupValues?.get(1)?.trim().orEmpty()
            // 无链接的块不会生成搜索结果项。
            if (url.isEmpty()) continue
            // A block is also dropped when its first line is empty once the number prefix is
            // removed.
            val title = parseTitle(block) ?: continue
            val icon = iconRegex.find(block)?.groupValues?.get(1)?.trim().orEmpty()
            val snippet = snippetRegex.find(block)?.groupValues?.get(1)?.trim().orEmpty()
            parsed.add(Part.WebSearchResultItem(title, url, snippet, icon))
        }
        return parsed
    }

    /**
     * Example: "[3] 标题: Foo" and "1. Foo" both give "Foo", while a first line of just "2." reduces
     * to empty and returns null.
     */
    private fun parseTitle(block: String): String? {
        // Leading newlines are trimmed because the first block can start with them.
        val firstLine = block.trimStart('\n').substringBefore('\n').trim()
        if (firstLine.isEmpty()) return null
        // 去掉行首的 "n." 或 "[n] 标题:" 前缀。
        return firstLine
            .replace(Regex("^\\d+\\.\\s*"), "")
            .replace(Regex("^\\[\\d+]\\s*(?:标题:)?\\s*"), "")
            .trim()
            .takeIf { it.isNotEmpty() }
    }
}
