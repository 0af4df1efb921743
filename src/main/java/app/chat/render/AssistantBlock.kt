/*
 * Models each row of an assistant chat list as one variant of a sealed type: an offline-device
 * tip, the user's turn, and the assistant's header, preparing indicator, single reply and footer.
 * Every variant exposes a blockId linking it to its conversation block, a row key made of a fixed
 * prefix plus ids, and a dimmed flag. Reply rows also carry reveal fields that are set after
 * construction through chaining methods. Footers summarise which action rows they show.
 */
package app.chat.render

import com.baidu.dumate.bean.PointsQuotaBean
import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock
import com.baidu.dumate.conversation.model.presentation.ReplyBlock
import com.baidu.dumate.conversation.ui.projection.RevealPhase
import com.baidu.dumate.conversation.ui.projection.RevealState

sealed class AssistantBlock {

    abstract val blockId: String
    /**
     * Each variant uses a different key prefix, so rows sharing a blockId still get distinct keys;
     * for example, blockId "b1" gives "assistant_header_b1" and "assistant_footer_b1".
     */
    abstract val key: String
    abstract val dimmed: Boolean

    data class DeviceOfflineTip(val deviceName: String) : AssistantBlock() {
        /**
         * Every DeviceOfflineTip has the same constant blockId and key, whatever its deviceName.
         */
        override val blockId = "device_offline_tip"
        override val key = "device_offline_tip"
        override val dimmed = false
    }

    data class UserBlock(
        val block: ConversationBlock.UserBlock,
        val shareSelect: ShareSelectState,
        override val dimmed: Boolean = false
    ) : AssistantBlock() {
        override val blockId get() = block.key
        /**
         * blockId reuses the user block's own key, and the "user_" prefix keeps this row key apart
         * from the assistant variants.
         */
        override val key get() = "user_${block.key}"
    }

    data class AssistantHeader(
        override val blockId: String,
        val error: String,
        val shareSelect: ShareSelectState,
        override val dimmed: Boolean
    ) : AssistantBlock() {
        override val key get() = "assistant_header_$blockId"
    }

    data class AssistantPreparing(
        override val blockId: String,
        val isPreparing: Boolean,
        val statusDescription: String?,
        val headerIdentity: String,
        val shareSelect: ShareSelectState,
        override val dimmed: Boolean
    ) : AssistantBlock() {
        /**
         * The key is built from headerIdentity rather than blockId.
         */
        override val key get() = "assistant_preparing_$headerIdentity"
    }

    data class AssistantReply(
        override val blockId: String,
        val reply: ReplyBlock,
        val replyIndex: Int,
        val isFirstReply: Boolean,
        val isLastReply: Boolean,
        val isBlockRunning: Boolean,
        val isBlockPreparing: Boolean,
        val statusDescription: String?,
        val isAiAssistant: Boolean,
        val hasTrailingMainText: Boolean,
        val isLastAssistantBlock: Boolean,
        val targetDeviceOnline: Boolean,
        val targetDeviceName: String?,
        val headerIdentity: String,
        val query: String,
        val traceId: String,
        val modelThrottleInfo: PointsQuotaBean.ModelThrottleInfo,
        val throttleStatusLoaded: Boolean,
        val shareSelect: ShareSelectState,
        override val dimmed: Boolean,
        val rendersNothing: Boolean,
        val photoSolveSelectedIndex: Int,
        val startsWithSteps: Boolean,
        val revealFrontierChars: Int,
    ) : AssistantBlock() {
        /**
         * Combining blockId with reply.id gives each reply within one block its own row key, for
         * example "assistant_reply_b1_r2".
         */
        override val key get() = "assistant_reply_${blockId}_${reply.id}"

        /**
         * Because this field is declared in the class body, equals, hashCode and copy() ignore it,
         * and a copy starts again at HIDDEN and PENDING.
         */
        var revealState: RevealState = RevealState.HIDDEN
            private set
        var revealPhase: RevealPhase = RevealPhase.PENDING
            private set

        // Mutates the reveal phase in place and returns this block for chaining.
        fun withRevealPhase(value: RevealPhase): AssistantReply {
            revealPhase = value
            return this
        }

        // Mutates the reveal state in place and returns this block for chaining.
        fun withRevealState(state: RevealState): AssistantReply {
            revealState = state
            return this
        }

        /**
         * True only when the reply starts with steps and has no main text, HTML, media, card part,
         * file exports or app cards. A reply with steps and a single app card is therefore not
         * blank.
         */
        val isBlankReply: Boolean get() = startsWithSteps
            && reply.mainText.isNullOrEmpty() && reply.htmlContent.isNullOrEmpty()
            && !reply.hasMedia() && !reply.hasCardPart()
            && reply.fileExports.isEmpty() && reply.appCards.isEmpty()
    }

    data class AssistantFooter(
        override val blockId: String,
        val messageId: String,
        val traceId: String,
        val copyText: String,
        val isLiked: Boolean?,
        val showFeedback: Boolean,
        val showContinue: Boolean,
        val shareEntryEnabled: Boolean,
        val pointsExceeded: Boolean,
        val followUpItems: List<Part.FollowUpItem>,
        val followUpPartId: String?,
        val deepThinkGuide: Part.DeepThinkGuidePart?,
        val guidanceText: String?,
        val guidancePartId: String?,
        val showFollowUp: Boolean,
        val showTailGap: Boolean,
        val shareSelect: ShareSelectState,
        override val dimmed: Boolean,
        val showRetakePhoto: Boolean,
    ) : AssistantBlock() {
        override val key get() = "assistant_footer_$blockId"
        /**
         * True only when no points-exceeded notice, feedback, follow-up or retake-photo row is
         * shown. showContinue, shareEntryEnabled and showTailGap are not checked.
         */
        val isPlain: Boolean get() = !pointsExceeded
            && !showFeedback
            && !showFollowUp
            && !showRetakePhoto
    }
}
