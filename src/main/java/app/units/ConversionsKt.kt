package app.units

import app.dimension.DimensionConverter

/**
 * The receiver is the raw unit value; DimensionConverter.toPixels does the conversion.
 */
fun Int.unitToPixels() = DimensionConverter.toPixels(this)

fun Int.unitToDp() = DimensionConverter.toDp(this)

fun Int.unitToSp() = DimensionConverter.toSp(this)

// The same conversion called with the value as its argument, as TextPaintHelper does.
@JvmName("unitToSpOf")
fun unitToSp(value: Int) = value.unitToSp()
