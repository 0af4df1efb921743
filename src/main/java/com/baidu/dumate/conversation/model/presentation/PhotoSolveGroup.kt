/*
 * Holds the questions of one photo-solving result and picks which question to show.
 */
package com.baidu.dumate.conversation.model.presentation

data class PhotoSolveGroup(
    val total: Int,
    val questions: List<PhotoSolveQuestion>
) {
    /**
     * For example, question 2 QUEUED and question 3 done give 3; if all are pending, the first
     * question's index is used; with no questions, 0.
     */
    val currentIndex: Int
        get() = questions.firstOrNull { !it.isPending }?.index ?: questions.firstOrNull()?.index ?: 0

    val isSingleQuestion: Boolean get() = total <= 1
    fun findQuestion(index: Int) = questions.firstOrNull { it.index == index }

    fun getTextForIndex(index: Int): String {
        val question = findQuestion(index) ?: return ""
        // Empty text falls back to the error, and an unknown index gives "".
        return question.text.ifEmpty { question.error ?: "" }
    }
}
