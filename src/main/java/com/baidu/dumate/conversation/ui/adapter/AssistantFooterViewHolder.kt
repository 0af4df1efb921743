/*
 * Shows the footer under an assistant reply: a points-exceeded notice, a feedback bar, a
 * retake-photo button and follow-up suggestions, all inside one LinearLayout. Each child is
 * created the first time it is needed, then kept and shown or hidden on later binds. bind clears
 * per-message state when the messageId changes, sets the bottom gap, and then runs the bind steps
 * in a fixed order. The retake-photo step must follow the feedback-bar step because it picks its
 * parent from the bar's visibility. The share blocker's visibility is shared state that three of
 * the steps read. guardClick and actionInProgress let only one follow-up action run at a time.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.render.AssistantBlock.AssistantFooter
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.BlockExposureReporter
import com.baidu.dumate.conversation.ui.MessageFeedbackBar
import com.baidu.dumate.conversation.ui.followup.FollowUpView
import com.baidu.ubc.UbcLogger

/**
 * Footer 内容，使用持久化子 view。
 */
class AssistantFooterViewHolder(
    view: View,
    private val callbacks: ConversationActionHandler
) : RecyclerView.ViewHolder(view) {

    /**
     * Parent of every lazily created child; the bind steps keep the notice first and the follow-up
     * view last.
     */
    private val footerContainer: LinearLayout =
        view.findViewById(R.id.assistantFooterContainer)
    /**
     * Its visibility is the only record of share mode; while it is VISIBLE the feedback,
     * retake-photo and follow-up steps hide their views.
     */
    private val shareInteractionBlocker: View =
        view.findViewById(R.id.assistantShareInteractionBlocker)
    /**
     * Null means no follow-up content has been seen yet for the current message, so the first bind
     * after a message change never fades.
     */
    private var lastSignature: String? = null
    /**
     * Set by guardClick and cleared when that result posts for the same message, on a new message,
     * or by reset; while it is true, bindFollowUp hides the follow-up view.
     */
    private var actionInProgress = false
    /**
     * Last bound item; setShareBlockerVisible rebinds from it, and guardClick compares its
     * messageId to drop stale results.
     */
    private var lastItem: AssistantFooter? = null

    /**
     * Root of the inflated bar; createFeedbackBar assigns it together with feedbackBarHolder, so
     * both are null or both are set.
     */
    private var feedbackBar: com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout? = null
    private var feedbackBarHolder: MessageFeedbackBar? = null
    private var followUpView: FollowUpView? = null
    private var pointsExceededView: View? = null
    private var retakePhotoView: TextView? = null

    fun bind(item: AssistantFooter) {
        // The check uses messageId, not item equality, so rebinding an updated item of the same
        // message keeps the fade signature and any action in flight.
        val isNew = lastItem?.messageId != item.messageId
        if (isNew) {
            // 新消息，重置可变状态
            lastSignature = null
            // A callback still pending from the previous message is ignored when it posts.
            actionInProgress = false
        }
        lastItem = item

        // 尾部占位
        val gapPx = if (item.showTailGap) {
            itemView.resources.getDimensionPixelSize(R.dimen.chat_footer_tail_gap)
        } else 0
        // Only the bottom padding is rewritten, and only when it differs; left, top and right stay
        // as they were.
        if (itemView.paddingBottom != gapPx) {
            itemView.setPadding(
                itemView.paddingLeft, itemView.paddingTop,
                itemView.paddingRight, gapPx
            )
        }

        // The order matters: the retake-photo step reads the feedback bar's visibility, and the
        // follow-up step runs after it so the follow-up view ends up last.
        bindPointsExceeded(item)
        bindFeedbackBar(item)
        bindRetakePhoto(item)
        bindFollowUp(item)

        // This runs on every bind where showFeedback is true, including rebinds of the same
        // message.
        if (item.showFeedback) {
            BlockExposureReporter.reportBlockDwell(itemView.context, item.messageId)
        }
    }

    /**
     * Does nothing until the feedback bar has been created; a null result is passed through to
     * updateRating unchanged.
     */
    fun setFeedbackResult(result: Boolean?) {
        feedbackBarHolder?.updateRating(result)
    }

    /** 设置分享遮罩显隐，并重新应用 footer 可见性 */
    fun setShareBlockerVisible(visible: Boolean) {
        // The visibility is set before rebinding because the three bind steps read it to decide
        // whether to hide.
        shareInteractionBlocker.visibility = if (visible) View.VISIBLE else View.GONE
        lastItem?.let {
            bindFeedbackBar(it)
            bindRetakePhoto(it)
            bindFollowUp(it)
        }
    }

    /**
     * The notice ignores the share blocker, so it stays visible in share mode.
     */
    private fun bindPointsExceeded(item: AssistantFooter) {
        val view = pointsExceededView
        if (!item.pointsExceeded) {
            view?.visibility = View.GONE
            return
        }
        val targetView = view ?: createPointsExceededView().also {
            footerContainer.addView(it, 0)
            pointsExceededView = it
        }
        targetView.visibility = View.VISIBLE
        // Keeps the notice as the first child of the container.
        if (footerContainer.indexOfChild(targetView) != 0) {
            footerContainer.removeView(targetView)
            footerContainer.addView(targetView, 0)
        }
    }

    private fun bindFeedbackBar(item: AssistantFooter) {
        val hidden = !item.showFeedback || shareInteractionBlocker.visibility == View.VISIBLE
        if (hidden) {
            feedbackBar?.visibility = View.GONE
            return
        }
        // Creating the holder also appends the bar view to footerContainer, after any existing
        // children.
        val holder = feedbackBarHolder ?: createFeedbackBar().also { feedbackBarHolder = it }
        feedbackBar?.visibility = View.VISIBLE
        // The lambdas are rebuilt on every bind so they capture the current item's traceId and
        // blockId; momentEnabled takes the same flag as shareEntryEnabled.
        holder.bind(
            messageId = item.messageId,
            mainText = item.copyText,
            rating = item.isLiked,
            visible = true,
            showActions = true,
            showContinue = item.showContinue,
            shareEnabled = item.shareEntryEnabled,
            momentEnabled = item.shareEntryEnabled,
            onRate = { messageId, liked ->
                callbacks.toggleFavorite(messageId, item.traceId, liked) { result ->
                    setFeedbackResult(result)
                }
            },
            onCopy = { text -> callbacks.replyTo(text, item.traceId) },
            onContinue = callbacks::scrollToBottom,
            onShare = { shareItem(item) },
            onMoment = { retryItem(item) }
        )
    }

    private fun retryItem(item: AssistantFooter) {
        callbacks.collapseItem(item.blockId)
    }

    private fun shareItem(item: AssistantFooter) {
        UbcLogger.reportReplyFeedback("share", item.traceId)
        callbacks.cancelSend(item.blockId)
    }

    private fun bindFollowUp(item: AssistantFooter) {
        // The view also stays hidden while a guarded follow-up action is in flight.
        val hidden = !item.showFollowUp || shareInteractionBlocker.visibility == View.VISIBLE || actionInProgress
        if (hidden) {
            // Cancelling the fade and restoring alpha means a view hidden mid-fade comes back
            // fully opaque next time.
            followUpView?.animate()?.cancel()
            followUpView?.visibility = View.GONE
            followUpView?.alpha = 1f
            return
        }
        val view = followUpView ?: FollowUpView(itemView.context).also {
            it.id = R.id.assistant_footer_follow_up
            followUpView = it
            footerContainer.addView(it)
        }
        view.bindFollowUps(item.followUpItems, item.guidanceText, item.deepThinkGuide)
        // Keeps the follow-up view as the last child, even when the retake-photo button was
        // appended after it.
        if (footerContainer.indexOfChild(view) != footerContainer.childCount - 1) {
            footerContainer.removeView(view)
            footerContainer.addView(view)
        }
        // The item click and the deep-think guide click share guardClick, so a second tap of
        // either is ignored until the first result arrives.
        view.onItemClick = { followUp ->
            guardClick(view) { onResult -> callbacks.downloadPart(item.blockId, followUp, onResult) }
        }
        view.onDeepThinkGuideClick = {
            item.deepThinkGuide?.let { guide ->
                guardClick(view) { onResult -> callbacks.uploadPart(item.blockId, guide, onResult) }
            }
        }
        view.onDeepThinkGuideExposure = {
            item.deepThinkGuide?.let { guide -> callbacks.selectPart(item.blockId, guide) }
        }
        view.onItemExposure = { followUp ->
            callbacks.previewPart(item.blockId, followUp)
        }
        view.onGuidanceExposure = {
            callbacks.retrySend(item.blockId)
        }
        view.onGuidanceDownloadClick = {
            callbacks.expandItem(item.blockId)
        }

        // 内容变化时淡入
        val signature = "${item.followUpPartId ?: ""}|${item.guidancePartId ?: ""}|${item.guidanceText ?: ""}"
        // Example: lastSignature is "a||" and the new signature is "b||" with followUpPartId "b",
        // so the view fades in. On the first bind lastSignature is null, so there is no fade. If
        // both part ids are null, a change to guidanceText alone shows the view without a fade. A
        // null field and an empty string give the same signature.
        val shouldAnimate = lastSignature != null &&
            lastSignature != signature &&
            (item.followUpPartId != null || item.guidancePartId != null)
        // The signature is stored before branching, so the next bind compares against this one.
        lastSignature = signature
        if (shouldAnimate) {
            view.animate().cancel()
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(300).start()
        } else {
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }

    private fun bindRetakePhoto(item: AssistantFooter) {
        val hidden = !item.showRetakePhoto || shareInteractionBlocker.visibility == View.VISIBLE
        if (hidden) {
            retakePhotoView?.visibility = View.GONE
            return
        }
        // The button goes inside the feedback bar when the bar is visible, and otherwise into the
        // footer container.
        val targetContainer = feedbackBar?.takeIf { it.visibility == View.VISIBLE } ?: footerContainer
        val view = retakePhotoView ?: createRetakePhotoView().also { retakePhotoView = it }
        // Moves the button between parents when the target changes, because a view can have only
        // one parent.
        if (view.parent != targetContainer) {
            (view.parent as? ViewGroup)?.removeView(view)
            targetContainer.addView(view)
        }
        if (targetContainer.indexOfChild(view) != targetContainer.childCount - 1) {
            targetContainer.removeView(view)
            targetContainer.addView(view)
        }
        (view.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            params.topMargin = if (targetContainer == footerContainer) dpToPx(8) else 0
            // In the footer the button gets an 8dp top margin; inside the bar it gets an 8dp start
            // margin. At density 2.0 both are 16px.
            params.marginStart = if (targetContainer == footerContainer) 0 else dpToPx(8)
            view.layoutParams = params
        }
        view.visibility = View.VISIBLE
        // The listener is reassigned on each bind; tapping calls clearHistory on the handler.
        view.setOnClickListener {
            callbacks.clearHistory()
        }
    }

    private fun createFeedbackBar(): MessageFeedbackBar {
        val inflater = LayoutInflater.from(itemView.context)
        // Inflating with attachToRoot false gives LinearLayout params from footerContainer; the
        // view is then added explicitly so its id can be set first.
        val barView = inflater.inflate(
            R.layout.view_chat_feedback_bar,
            footerContainer,
            false
        ) as com.baidu.tzeditor.base.view.exposure.ExposureLinearLayout
        barView.id = R.id.assistant_footer_feedback_bar
        footerContainer.addView(barView)
        feedbackBar = barView
        val copyBtn = barView.findViewById<ImageView>(R.id.btnCopy)
        val likeBtn = barView.findViewById<ImageView>(R.id.btnThumbsUp)
        val dislikeBtn = barView.findViewById<ImageView>(R.id.btnThumbsDown)
        val replyToBtn = barView.findViewById<View>(R.id.btnContinue)
        val shareBtn = barView.findViewById<ImageView>(R.id.btnShare)
        val momentShareBtn = barView.findViewById<ImageView>(R.id.btnRefresh)
        return MessageFeedbackBar(
            feedbackBar = barView,
            btnCopy = copyBtn,
            btnThumbsUp = likeBtn,
            btnThumbsDown = dislikeBtn,
            btnContinue = replyToBtn,
            btnShare = shareBtn,
            btnRefresh = momentShareBtn
        )
    }

    private fun createPointsExceededView(): View {
        val ctx = itemView.context
        val container = LinearLayout(ctx).apply {
            id = R.id.assistant_footer_points_exceeded
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Sets a 16dp gap above the notice and none below.
                topMargin = dpToPx(16)
                bottomMargin = 0
            }
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        container.addView(TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = "积分已用完，当前任务已终止"
            textSize = 14f
            setTextColor(android.graphics.Color.BLACK)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            includeFontPadding = true
            maxLines = 1
        })
        return container
    }

    private fun createRetakePhotoView(): TextView {
        val ctx = itemView.context
        return TextView(ctx).apply {
            id = R.id.assistant_footer_retake_photo
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ctx.resources.getDimensionPixelSize(R.dimen.chat_btn_feedback)
            )
            text = ctx.getString(R.string.photo_solve_retake)
            textSize = 13f
            setTextColor(ContextCompat.getColor(ctx, R.color.photo_solve_retake_text))
            gravity = Gravity.CENTER
            includeFontPadding = false
            setPadding(dpToPx(10), 0, dpToPx(8), 0)
            compoundDrawablePadding = dpToPx(2)
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_slim_arrow_right,
                0
            )
            background = ContextCompat.getDrawable(ctx, R.drawable.bg_feedback_btn)
            isClickable = true
            isFocusable = true
        }
    }

    /** 防重复点击：执行期间禁用按钮，结果返回后在主线程恢复，成功则隐藏按钮 */
    private fun guardClick(buttonView: View, action: ((Boolean) -> Unit) -> Unit) {
        // A tap while an action is pending is ignored and the button is not touched.
        if (actionInProgress) return
        actionInProgress = true
        buttonView.isEnabled = false
        // Captures the message this action belongs to, so the posted result can be checked against
        // the holder's current message.
        val ownerMessageId = lastItem?.messageId
        // The result may arrive on any thread; posting to itemView applies it on the main thread.
        // Success hides the view; failure shows and re-enables it. A result for a message this
        // holder no longer shows is dropped.
        action { success ->
            itemView.post {
                if (lastItem?.messageId != ownerMessageId) return@post
                actionInProgress = false
                buttonView.isEnabled = true
                buttonView.visibility = if (success) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * The result is truncated, not rounded: 3dp at density 2.625 gives 7.875, which becomes 7px.
     */
    private fun dpToPx(dp: Int): Int = (dp * itemView.resources.displayMetrics.density).toInt()

    fun reset() {
        followUpView?.animate()?.cancel()
        actionInProgress = false
        // With lastItem null, the next bind compares its messageId against null and takes the
        // new-message path. The views keep their current visibility until that bind.
        lastItem = null
    }

}
