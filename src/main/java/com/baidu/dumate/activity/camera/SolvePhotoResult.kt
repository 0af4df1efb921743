/*
 * Bundles a solve-photo result as a Parcelable: image and source sizes, pixel and float boxes, an
 * optional crop, and upload identifiers. The derived uploadBoxes picks the upload regions by
 * subMode and is recomputed on each access.
 */
package com.baidu.dumate.activity.camera

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 拍题答疑结果的数据载体
 */
@Parcelize
data class SolvePhotoResult(
    val imageWidth: Int,
    val imageHeight: Int,
    val sourceWidth: Int,
    val sourceHeight: Int,
    val boxes: List<QuestionBox>,
    val normalizedBoxes: List<NormalizedBoxParcel>,
    val cropRect: QuestionBox?,
    val requestId: String?,
    val filePath: String,
    val objectId: String,
    val objectKey: String,
    val mediaType: String,
    val filename: String,
    val bosUrl: String?,
    val fromGuide: Boolean = false,
    val guideQuestion: String? = null,
    val subMode: SolveSubMode = SolveSubMode.SINGLE
) : Parcelable {
    /** 单题模式上传覆盖整张图的一个框，整页模式上传全部题目框 */
    val uploadBoxes: List<QuestionBox>
        get() = when (subMode) {
            // If either size is zero or negative, the list is empty. An 800x600 image gives one
            // box at 0,0,800,600, which reuses the first box's qid, or 0 when boxes is empty.
            SolveSubMode.SINGLE ->
                if (imageWidth > 0 && imageHeight > 0)
                    listOf(
                        QuestionBox(
                            qid = boxes.firstOrNull()?.qid ?: 0,
                            x = 0,
                            y = 0,
                            w = imageWidth,
                            h = imageHeight
                        )
                    )
                else emptyList()
            // Full-page mode uploads each box as it is.
            SolveSubMode.FULL_PAGE -> boxes
        }
}
