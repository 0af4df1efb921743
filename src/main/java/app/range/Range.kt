/*
 * Holds a mutable pair of ints, start and end, both defaulting to 0.
 */
package app.range

class Range(
    var start: Int = 0,
    var end: Int = 0
)
