package recommend

/** A skill or plugin chip: the label shown, and the internal name it stands for. */
data class RefLabel(
    val label: String,
    val name: String,
)
