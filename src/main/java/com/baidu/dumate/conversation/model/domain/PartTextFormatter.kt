/*
 * Renders a web search result as its title and URL on two lines.
 */
package com.baidu.dumate.conversation.model.domain

/**
 * 网页搜索结果条目文本格式化，把 [item] 渲染为：
 *
 * ```
 * <title>
 * <url>
 * ```
 */
internal data object PartTextFormatter : (Part.WebSearchResultItem) -> CharSequence {
    override fun invoke(item: Part.WebSearchResultItem): CharSequence = "${item.title}\n${item.url}"
}
