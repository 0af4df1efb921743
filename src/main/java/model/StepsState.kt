package model

import com.baidu.dumate.conversation.model.domain.Part

/** What the steps area of a reply shows while it is prepared or loading. */
object StepsState {
    /** The steps of a reply so far; finished once they are all done. */
    data class Step(
        val steps: List<Part>,
        val status: Boolean,
    )

    /** The bottom loading row: its label and when loading started (uptime ms). */
    data class LoadingItem(
        val id: String,
        val label: String,
        val startTime: Long,
    )
}
