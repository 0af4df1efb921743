package answers

import com.baidu.dumate.conversation.model.domain.Part

/**
 * Answer rules of the question sheet: one question's answer is the picked option labels, followed
 * by the custom text when the question allows one.
 */
class BorderSpan private constructor() {

    fun buildAnswer(selectedOptions: Collection<String>, customText: String, isCustom: Boolean): List<String> {
        val custom = customText.trim()
        return if (isCustom && custom.isNotEmpty()) selectedOptions.toList() + custom else selectedOptions.toList()
    }

    /** The entries of [answers] that are option labels. */
    fun extractSelectedOptions(answers: List<String>, options: List<Part.QuestionOption>): List<String> =
        answers.filter { answer -> options.any { it.label == answer } }

    /** The entry of [answers] that is no option label, or "". */
    fun extractCustomText(answers: List<String>, options: List<Part.QuestionOption>): String =
        answers.firstOrNull { answer -> options.none { it.label == answer } }.orEmpty()

    /**
     * The server's draft answers over the local ones, except the page the user is changing now.
     * With no draft the local answers stay.
     */
    fun mergeDraftAnswers(
        selections: List<List<String>>,
        draftAnswers: List<List<String>>?,
        currentIndex: Int,
        answerChanged: Boolean,
    ): List<List<String>> {
        if (draftAnswers == null) return selections
        return selections.mapIndexed { i, local ->
            if (i == currentIndex && answerChanged) local else draftAnswers.getOrNull(i) ?: local
        }
    }

    companion object {
        val helper = BorderSpan()
    }
}
