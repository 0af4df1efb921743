/*
 * Holds one photo-solving question's text, status and error details.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part

data class PhotoSolveQuestion(
    val index: Int,
    val partId: String,
    val text: String,
    val status: Part.PhotoMathStatus,
    val errorCode: String?,
    val error: String?,
    val isCompleted: Boolean
) {
    /**
     * Only QUEUED and RETRIEVING count as pending; any other status does not.
     */
    val isPending: Boolean get() = status == Part.PhotoMathStatus.QUEUED || status == Part.PhotoMathStatus.RETRIEVING
}
