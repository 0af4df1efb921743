/*
 * Holds carousel texts and a rotation interval. fromResult falls back to the default (no texts,
 * 3000 ms) when the result is null, disabled or has no non-blank texts.
 */
package com.baidu.dumate.request

data class PhotoCarouselConfig(
    val texts: List<String>,
    val intervalMs: Long,
) {
    fun hasTexts(): Boolean = texts.isNotEmpty()

    companion object {
        private val DEFAULT = PhotoCarouselConfig(emptyList(), 3000L)

        fun defaultConfig(): PhotoCarouselConfig = DEFAULT

        fun fromResult(result: PhotoSolveCarouselRequest.Result?): PhotoCarouselConfig {
            if (result == null || !result.enabled) return defaultConfig()
            val texts = result.items.orEmpty()
                .filter { it.text.isNotBlank() }
                .sortedBy { it.order }
                .map { it.text }
            if (texts.isEmpty()) return defaultConfig()
            // Intervals outside 1000–10000 ms, for example 500 or 20000, become 3000.
            val intervalMs = if (result.intervalMs in 1000L..10000L) result.intervalMs else 3000L
            return PhotoCarouselConfig(texts, intervalMs)
        }
    }
}
