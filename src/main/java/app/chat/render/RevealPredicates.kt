/*
 * Extension predicates that decide, for reveal purposes, whether a reply counts as a plain-text
 * item. They exclude replies that have main text, HTML (unless this is relaxed), media, cards,
 * exports, clarifications or photo-solve content.
 */
package app.chat.render

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ReplyBlock
import com.baidu.dumate.conversation.model.presentation.ToolClassifier

fun ReplyBlock.isPlainTextItem(
    allowToolReveal: Boolean,
    forceStepReveal: Boolean,
    requireHtmlText: Boolean = true
): Boolean {
    if (photoSolve != null) return false
    if (!mainText.isNullOrEmpty()) return false
    if (requireHtmlText && !htmlContent.isNullOrEmpty()) return false
    if (hasMedia() || hasCardPart() || fileExports.isNotEmpty() || appCards.isNotEmpty()) return false
    if (clarifications.isNotEmpty()) return false
    // A reply made only of completed steps qualifies only if it still needs a tool reveal.
    if (hasOnlyCompletedSteps() && !needsToolReveal(allowToolReveal, forceStepReveal)) return false
    return true
}

fun ReplyBlock.isPlainTextWithLabel(
    allowToolReveal: Boolean,
    forceStepReveal: Boolean
): Boolean {
    // The HTML check flips here: HTML content is required, and the base check is run without
    // excluding it.
    if (htmlContent.isNullOrEmpty()) return false
    return isPlainTextItem(allowToolReveal, forceStepReveal, requireHtmlText = false)
}

fun ReplyBlock.needsToolReveal(
    allowToolReveal: Boolean,
    forceStepReveal: Boolean
): Boolean {
    if (!hasOnlyCompletedSteps() || !allowToolReveal) return false
    val hasTool = toolParts.any { it is Part.ToolPart && !ToolClassifier.isBlankPart(it) }
    // forceStepReveal lets a reply qualify even when isStepsCompleted is false, but only if
    // hasOnlyCompletedSteps holds.
    return !hasTool && (isStepsCompleted || forceStepReveal)
}
