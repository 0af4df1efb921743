package appRuntime

/** Speed at which rows that jumped in a layout slide back into place. */
object ScrollAnimConfig {
    private const val SPEED_DP_PER_SECOND = 600f

    fun speedDpPerSecond(): Float = SPEED_DP_PER_SECOND
}
