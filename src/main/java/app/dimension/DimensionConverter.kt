package app.dimension

/**
 * Word-art documents give sizes, ratios and counts as integers in thousandths: 1000 is one line,
 * one pixel or a ratio of 1.0.
 */
object DimensionConverter {
    fun toPixels(value: Int): Int = value / 1000

    fun toDp(value: Int): Int = value / 1000

    fun toSp(value: Int): Float = value / 1000f
}
