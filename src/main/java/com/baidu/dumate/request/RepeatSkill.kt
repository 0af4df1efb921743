/*
 * Holds a skill's name, source, url and isPublic flag, printed as RunSameSkill.
 */
package com.baidu.dumate.request

data class RepeatSkill(val name: String, val source: String, val url: String, val isPublic: Boolean) {
    override fun toString(): String =
        "RunSameSkill(name=$name, source=$source, url=$url, isPublic=$isPublic)"
}
