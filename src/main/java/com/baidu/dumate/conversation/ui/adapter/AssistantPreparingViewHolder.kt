/*
 * Shows one step list in a RecyclerView row, plus a blocker view that can be switched on or off.
 * bindStep builds the steps view only on first use, adds it to the row's container and keeps it in
 * stepsContainer. Later binds and resetSteps then reuse that same instance instead of adding
 * another child.
 */
package com.baidu.dumate.conversation.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.view.MobileStepsContainerView

import model.StepsState

class AssistantPreparingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val preparingContainer: LinearLayout =
        view.findViewById(R.id.assistantPreparingContainer)
    private val interactionBlocker: View = view.findViewById(R.id.assistantShareInteractionBlocker)
    /**
     * Stays null until the first bindStep, so calling resetSteps before any bind does nothing.
     */
    private var stepsContainer: MobileStepsContainerView? = null

    fun bindStep(step: StepsState.Step) {
        // The steps view is created lazily on first bind and reused afterwards
        val container = stepsContainer ?: MobileStepsContainerView(itemView.context).apply {
            id = R.id.assistant_preparing_steps
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            preparingContainer.addView(this)
        }.also { stepsContainer = it }
        container.visibility = View.VISIBLE
        container.bindSteps(step.steps, step.status)
    }

    fun setBlockerVisible(visible: Boolean) {
        // GONE takes the blocker out of layout and out of touch handling rather than only hiding
        // it.
        interactionBlocker.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun resetSteps() {
        stepsContainer?.reset()
    }
}
