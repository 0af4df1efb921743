package tool.render

/** One tool part's share of the activity summary: a category, a count and an optional label. */
data class SummaryContribution(
    val category: String,
    val count: Int = 1,
    val label: String = ""
)
