/*
 * Sends a bitmap to a question-segmentation request and turns the returned boxes into
 * QuestionSelection values measured in that bitmap's pixels. segment validates the size, encodes
 * JPEG on the IO dispatcher, checks the encoded header against the declared size, logs, calls the
 * request with retry, and passes each box through the companion's bounds check and clamp. The
 * companion holds pure geometry helpers. scaledMinSide and isShortSideTooSmallAfterScale are not
 * called by segment.
 */
package com.baidu.dumate.activity.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.baidu.dumate.request.PhotoMathSegmentRequest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图像分割封装 — 基于 PhotoMathSegmentRequest
 */
class SegmentHelper {

    /**
     * imageWidth and imageHeight always equal the input bitmap's size, which is the space the
     * selections are measured in.
     */
    data class SegmentResult(
        val selections: List<QuestionSelection>,
        val imageWidth: Int,
        val imageHeight: Int,
        val requestId: String?,
    )

    /**
     * 上传图片并分割题目。
     *
     * 宽高需在 (0, 3000) 内，超限直接抛 IllegalArgumentException，此处不做缩放。
     */
    suspend fun segment(bitmap: Bitmap): SegmentResult {
        val bw = bitmap.width
        val bh = bitmap.height

        /**
         * Rejects before any encoding. Both 0x100 and 3000x2000 fail, because each side must lie
         * in 1..2999.
         */
        if (!isValidSize(bw, bh)) {
            throw IllegalArgumentException("上传图尺寸超限: ${bw}x${bh}, 上限 $MAX_VALID_SIDE")
        }

        val fileName = "solve_${System.currentTimeMillis()}.jpg"

        // 压缩后的 JPEG 尺寸须与声明的宽高一致，否则拒绝上传。
        val bytes = withContext(Dispatchers.IO) {
            // Quality 90. Compression runs on the IO dispatcher because it is blocking work.
            ByteArrayOutputStream().use { baos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos)
                baos.toByteArray()
            }
        }

        /**
         * inJustDecodeBounds reads only the header, so the check allocates no pixels. If decoding
         * fails, outWidth stays -1 and the mismatch branch throws.
         */
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth != bw || bounds.outHeight != bh) {
            throw IllegalStateException(
                "JPEG 尺寸与声明不一致: 声明 ${bw}x${bh}, 实际 ${bounds.outWidth}x${bounds.outHeight}"
            )
        }

        PhotoTraceLogger.logJpeg("upload_payload", bytes.size, bw, bh, fileName)

        val segStartMs = System.currentTimeMillis()
        val result = PhotoMathSegmentRequest().requestSegmentWithRetry(bytes, fileName, bw, bh)
        PhotoTraceLogger.logSegmentResponse(
            requestId = result.requestId,
            isQuestion = result.isQuestion,
            questions = result.questions.size,
            costMs = System.currentTimeMillis() - segStartMs,
        )
        /**
         * Boxes dropped by the request are only reported and do not fail the call.
         */
        if (result.droppedCount > 0) {
            PhotoTraceLogger.reportAnomaly("bbox_dropped",
                "count=${result.droppedCount} requestId=${result.requestId}")
        }

        // bbox 坐标以本次上传声明的宽高 (bw, bh) 为准
        val imgW = bw
        val imgH = bh

        /**
         * Questions without a bbox are skipped, so there can be fewer selections than questions.
         */
        val selections = result.questions.mapNotNull { question ->
            question.bbox?.let {
                val sel = QuestionSelection(
                    qid = question.qid,
                    x = it.x, y = it.y,
                    width = it.w, height = it.h,
                )
                // An out-of-bounds box is only logged. It is still kept, in clamped form.
                if (!isWithinBounds(sel, imgW, imgH)) {
                    PhotoTraceLogger.reportAnomaly("bbox_out_of_bounds",
                        "qid=${sel.qid} box=${sel.x},${sel.y},${sel.width},${sel.height} " +
                            "image=${imgW}x${imgH} requestId=${result.requestId}")
                }
                clampSelection(sel, imgW, imgH)
            }
        }

        return SegmentResult(
            selections = selections,
            imageWidth = imgW,
            imageHeight = imgH,
            requestId = result.requestId,
        )
    }

    companion object {
        /**
         * 将 bbox 向外扩 [margin]px（默认 1px），并 clamp 到图片内：
         *
         * - x1 = max(0, x - margin)
         * - y1 = max(0, y - margin)
         * - x2 = min(imgW, x + w + margin)
         * - y2 = min(imgH, y + h + margin)
         *
         * 扩展后宽高为正则返回扩展版本；否则返回原 bbox（不扩展）。
         */
        internal fun clampSelection(sel: QuestionSelection, imgW: Int, imgH: Int, margin: Int = 1): QuestionSelection {
            // Example: box 10,0,50,20 in a 100x100 image gives x1=9, y1=0, x2=61, y2=21, so the
            // result is 9,0,52,21.
            val newX1 = (sel.x - margin).coerceAtLeast(0)
            val newY1 = (sel.y - margin).coerceAtLeast(0)
            val newX2 = (sel.x + sel.width + margin).coerceAtMost(imgW)
            val newY2 = (sel.y + sel.height + margin).coerceAtMost(imgH)
            // A box wholly outside the image comes back unchanged and still out of bounds. For
            // x=200 with imgW=100, x1=199 exceeds x2=100.
            return if (newX2 > newX1 && newY2 > newY1) {
                sel.copy(x = newX1, y = newY1, width = newX2 - newX1, height = newY2 - newY1)
            } else sel
        }

        /**
         * 判定 bbox 是否完全落在图片边界内（含非负）。仅用于诊断日志。
         */
        internal fun isWithinBounds(sel: QuestionSelection, imgW: Int, imgH: Int): Boolean =
            sel.x >= 0 && sel.y >= 0 &&
                sel.x + sel.width <= imgW &&
                sel.y + sel.height <= imgH

        // 上传图宽高上限（不含）
        private const val MAX_VALID_SIDE = 3000

        /** 判定原图尺寸是否在 [1, 3000) 内 */
        internal fun isValidSize(width: Int, height: Int): Boolean =
            width in 1 until MAX_VALID_SIDE && height in 1 until MAX_VALID_SIDE

        /**
         * 长边超过 2048 时，按比例缩到 2048 后短边是否不足 900。
         */
        internal fun isShortSideTooSmallAfterScale(width: Int, height: Int): Boolean {
            // Non-positive sizes are reported as not too small rather than rejected here.
            if (width <= 0 || height <= 0) return false
            if (maxOf(width, height) <= 2048) return false
            return scaledMinSide(width, height) < 900
        }

        /**
         * 长边按比例缩到不超过 [maxSide] 后的短边长度；宽高无效时返回 0。
         */
        internal fun scaledMinSide(width: Int, height: Int, maxSide: Int = 2048): Int {
            val longSide = maxOf(width, height)
            val shortSide = minOf(width, height)
            if (longSide <= 0 || shortSide <= 0) return 0
            if (longSide <= maxSide) return shortSide
            // Long math avoids overflow, and the division truncates. Example: 4000x1500 gives
            // 1500*2048/4000 = 768, which is below 900, so isShortSideTooSmallAfterScale returns
            // true.
            return (shortSide.toLong() * maxSide / longSide).toInt()
        }
    }
}
