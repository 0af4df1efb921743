package com.baidu.dumate.activity.debug

/** 将 Map.Entry 格式化为 "key: value"。 */
object HeaderEntryFormatter : (Map.Entry<String, String>) -> CharSequence {
    /**
     * Example: ("Accept", "json") becomes "Accept: json"; nothing is escaped or trimmed.
     */
    override fun invoke(it: Map.Entry<String, String>): CharSequence = "${it.key}: ${it.value}"
}
