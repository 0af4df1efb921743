// Part of the backend stand-in (BackendStub): the photo-solve question segmentation (/v2/tools/photo_math/segment).
// It reads the multipart upload, decodes the image it is sent and marks each run of rows holding dark pixels,
// separated by blank rows, as one question; a page without any gives no question.
package com.baidu.dumate.stub.server

import java.io.ByteArrayInputStream
import java.util.UUID
import javax.imageio.ImageIO

/** The multipart parts of [raw] by field name (the body starts with its boundary line). */
private fun multipartParts(raw: ByteArray): Map<String, ByteArray> {
    val text = String(raw, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n")
    return text.split(boundary).mapNotNull { part ->
        val head = part.substringBefore("\r\n\r\n", "")
        val name = Regex("name=\"([^\"]+)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        name to part.substringAfter("\r\n\r\n").removeSuffix("--").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }.toMap()
}

internal fun BackendStub.photoSolveRoutes() {
    route("POST", "/v2/tools/photo_math/segment") { c ->
        val image = multipartParts(c.raw)["image"]?.let { ImageIO.read(ByteArrayInputStream(it)) }
            ?: return@route json(mapOf("status" to 400, "message" to "no image"))
        val inked = (0 until image.height).map { y ->
            (0 until image.width).any { x -> image.getRGB(x, y).let { (it shr 16 and 0xff) + (it shr 8 and 0xff) + (it and 0xff) } < 300 }
        }
        val questions = mutableListOf<Map<String, Any>>()
        var top = -1
        for (y in 0..image.height) {
            val ink = y < image.height && inked[y]
            if (ink && top < 0) top = y
            if (!ink && top >= 0) {
                questions += mapOf("qid" to questions.size + 1, "bbox" to mapOf("x" to 0, "y" to top, "w" to image.width, "h" to y - top))
                top = -1
            }
        }
        json(mapOf("status" to 0, "message" to "ok", "requestId" to UUID.randomUUID().toString(),
            "isQuestion" to questions.isNotEmpty(), "questions" to questions))
    }
}
