/*
 * Lists the display groups a reply is split into. Text and step groups hold several parts, while
 * card, image and video groups each wrap exactly one part. Each group carries the Segment it
 * belongs to.
 */
package com.baidu.dumate.conversation.model.presentation

import com.baidu.dumate.conversation.model.domain.Part

sealed class SegmentGroup {
    /**
     * Every subclass must supply segment, so code handling any group can read it without a type
     * check.
     */
    abstract val segment: Segment

    /** 文字组 */
    data class TextGroup(
        val parts: List<Part>,
        override val segment: Segment
    ) : SegmentGroup()

    /** 步骤组 */
    data class StepsGroup(
        val id: String,
        val parts: List<Part>,
        override val segment: Segment,
        val mode: StepGroupMode
    ) : SegmentGroup()

    /** 卡片组 */
    data class CardGroup(
        val part: Part.CardPart,
        override val segment: Segment
    ) : SegmentGroup()

    /** 图片组 */
    data class ImagesGroup(
        val part: Part.ImagesPart,
        override val segment: Segment
    ) : SegmentGroup()

    /** 视频组 */
    data class VideosGroup(
        val part: Part.VideosPart,
        override val segment: Segment
    ) : SegmentGroup()
}
