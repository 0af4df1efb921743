/*
 * Carries a first query, a file-public flag and file and skill lists; hasContent ignores the
 * query.
 */
package com.baidu.dumate.request

data class RunSameContent(
    val firstQuery: String,
    val isFilePublic: Boolean,
    val files: List<RepeatFile>,
    val skills: List<RepeatSkill>,
) {
    val hasContent: Boolean get() = files.isNotEmpty() || skills.isNotEmpty()
}
