/*
 * Converts a camera solve-photo result into a TypedPromptInput with no text and a single image
 * file part, which PromptSender.buildPrompt can turn into request parts. A blank file path yields
 * null.
 */
package com.baidu.dumate.conversation.send

import com.baidu.dumate.activity.camera.QuestionBox
import com.baidu.dumate.activity.camera.SolvePhotoResult
import com.baidu.dumate.request.SessionPromptAsyncRequest

internal object SolvePhotoMapper {
    fun toPromptInput(result: SolvePhotoResult): TypedPromptInput? {
        if (result.filePath.isBlank()) {
            return null
        }

        // Both dimensions must be positive to be used; otherwise both fall back to 720. For
        // example, 1080x0 becomes 720x720, not 1080x720.
        val imageWidth = if (result.imageWidth > 0 && result.imageHeight > 0) {
            result.imageWidth
        } else {
            720
        }
        val imageHeight = if (result.imageWidth > 0 && result.imageHeight > 0) {
            result.imageHeight
        } else {
            720
        }
        // With no upload boxes, one box covering the whole image is sent, sized to the
        // dimensions chosen above.
        val selectedBoxes = result.uploadBoxes.ifEmpty {
            listOf(
                QuestionBox(0, 0, 0, imageWidth, imageHeight),
            )
        }

        return TypedPromptInput(
            text = "",
            fileParts = listOf(
                SessionPromptAsyncRequest.FilePart(
                    url = "file://${result.filePath}",
                    filename = result.filename.takeIf { it.isNotBlank() },
                    mime = result.mediaType.takeIf { it.isNotBlank() },
                    objectKey = result.objectKey.takeIf { it.isNotBlank() },
                    sourceWidth = imageWidth,
                    sourceHeight = imageHeight,
                    questions = selectedBoxes.map { box ->
                        SessionPromptAsyncRequest.QuestionRef(
                            bbox = SessionPromptAsyncRequest.Bbox(
                                x = box.x,
                                y = box.y,
                                w = box.w,
                                h = box.h,
                            ),
                        )
                    },
                ),
            ),
        )
    }
}
