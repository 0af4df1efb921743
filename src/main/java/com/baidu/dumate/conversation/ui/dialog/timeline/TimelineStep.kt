/*
 * Models the kinds of entries a dialog timeline shows as one sealed hierarchy, so code can branch
 * over them exhaustively with when. Each kind builds its key from its own prefix plus an index or
 * id, which keeps keys of different kinds apart.
 */
package com.baidu.dumate.conversation.ui.dialog.timeline

import com.baidu.dumate.conversation.model.domain.Part

sealed class TimelineStep {
    /** 每个步骤的标识 */
    abstract val key: String

    data class ToolStep(
        val iconRes: Int,
        val title: String,
        val subtitle: String?,
        val trailing: String? = null,
        val canOpenDetail: Boolean,
        val originalPart: Part.ToolPart
    ) : TimelineStep() {
        override val key: String
            get() {
                // Falls back to the part's own id when callID is empty, so an empty callID with id
                // "p1" yields "tool_p1".
                val id = originalPart.callID
                return "tool_${if (id.isNotEmpty()) id else originalPart.id}"
            }
    }

    data class ReasoningStep(
        val title: String,
        val subtitle: String?,
        val index: Int,
        val detailText: String? = null  // 推理的完整内容（可选）
    ) : TimelineStep() {
        /**
         * Two reasoning steps with the same index share a key.
         */
        override val key: String get() = "reasoning_$index"

        /**
         * 是否有完整的推理内容可以查看
         */
        val hasDetailText: Boolean get() = !detailText.isNullOrEmpty()
    }

    /**
     * 完成状态的特殊 Timeline 项
     */
    object CompletionStep : TimelineStep() {
        /**
         * Being a single object, it has one fixed key.
         */
        override val key: String get() = "completion"
    }

    /**
     * 沙箱状态展示
     */
    data class SandboxStep(val title: String, val subtitle: String?, val index: Int) : TimelineStep() {
        override val key: String get() = "sandbox_$index"
    }

    data class StepFinishStep(val title: String, val subtitle: String?, val index: Int) : TimelineStep() {
        override val key: String get() = "stepfinish_$index"
    }

    /**
     * The "stepstart_" prefix keeps index 2 distinct from "stepfinish_2" in StepFinishStep.
     */
    data class StepStartStep(val text: String, val index: Int) : TimelineStep() {
        override val key: String get() = "stepstart_$index"
    }
}
