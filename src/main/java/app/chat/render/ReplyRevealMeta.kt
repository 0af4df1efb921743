/*
 * Holds a reply id with flags for main text and completed steps.
 */
package app.chat.render

data class ReplyRevealMeta(val id: String, val hasMainText: Boolean, val isStepsCompleted: Boolean)
