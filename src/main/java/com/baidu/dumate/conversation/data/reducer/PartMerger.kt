package com.baidu.dumate.conversation.data.reducer

import com.baidu.dumate.conversation.model.domain.Part

/*
 * 部件合并策略：ImagesPart 和 TextPart 上的重载方法。
 */

fun mergeParts(existing: Part.ImagesPart, incoming: Part.ImagesPart): Part.ImagesPart {
    if (incoming.images.isEmpty()) return existing
    // Images without IDs can never be matched, so an all-unnamed batch replaces the whole list:
    // existing [a, b] plus two unnamed incoming images gives just those two.
    if (incoming.images.all { it.id.isEmpty() }) return incoming
    val mergedImages = existing.images.toMutableList()
    val existingIndexById = HashMap<String, Int>()
    mergedImages.forEachIndexed { idx, img ->
        if (img.id.isNotEmpty()) existingIndexById[img.id] = idx
    }
    for (img in incoming.images) {
        val index = if (img.id.isNotEmpty()) existingIndexById[img.id] else null
        if (index == null) {
            // Record the new ID so a repeat later in the same batch overwrites this entry instead
            // of appending again.
            if (img.id.isNotEmpty()) existingIndexById[img.id] = mergedImages.size
            mergedImages.add(img)
        } else {
            val ex = mergedImages[index]
            if (ex.displayUrl.isNotEmpty() && img.displayUrl.isEmpty()) {
                // incoming 缺少 displayUrl，保留 existing 的 displayUrl
            } else {
                mergedImages[index] = img
            }
        }
    }
    return existing.copy(images = mergedImages)
}

/**
 * 文本正文 Part 合并策略：
 * incoming 携带非空 text 时直接替换（metadata 缺失时沿用 existing 的）；
 * incoming 为空 text 时保留本地已有的 text，仅在 incoming 带有非空白 metadata 时更新它。
 * 两种语义用 incoming 是否有非空 text 来区分，不需要显式 flag。
 */
fun mergeParts(existing: Part.TextPart, incoming: Part.TextPart): Part.TextPart {
    if (incoming.text.isEmpty() && existing.text.isNotEmpty()) {
        return if (!incoming.metadata.isNullOrBlank()) {
            existing.copy(metadata = incoming.metadata)
        } else {
            existing
        }
    }
    // Null metadata inherits the existing value, but blank metadata is kept here, unlike the
    // empty-text branch.
    return incoming.copy(metadata = incoming.metadata ?: existing.metadata)
}
