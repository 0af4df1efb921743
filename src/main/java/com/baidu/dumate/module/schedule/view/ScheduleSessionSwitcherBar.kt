/*
 * Shows the start time of the currently selected execution session, with previous and next arrows
 * and a tappable centre. Taps are only forwarded to the three nullable callback properties, so the
 * owner does all navigation. The bar stays hidden until updateSession receives a list and an index
 * inside it. setExpanded separately rotates the down arrow to show whether the centre's dropdown
 * is open.
 */
package com.baidu.dumate.module.schedule.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.module.schedule.ScheduleExecutionSessionItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ScheduleSessionSwitcherBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Month and day have no leading zeros, and the hour is in 24-hour form; the Locale is fixed,
     * so output does not follow the device language.
     */
    private val dateFormat = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA)
    private val previousButton: FrameLayout
    private val previousIcon: ImageView
    private val centerLayout: LinearLayout
    private val timeText: TextView
    private val nextButton: FrameLayout
    private val nextIcon: ImageView
    private val arrowDown: ImageView

    var onPreviousClick: (() -> Unit)? = null
    var onNextClick: (() -> Unit)? = null
    var onCenterClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_schedule_session_switcher_bar, this, true)
        // Hidden from construction until updateSession gets a valid selection.
        visibility = View.GONE
        previousButton = findViewById(R.id.schedule_session_switcher_previous)
        previousIcon = findViewById(R.id.schedule_session_switcher_previous_icon)
        centerLayout = findViewById(R.id.schedule_session_switcher_center)
        timeText = findViewById(R.id.schedule_session_switcher_time)
        nextButton = findViewById(R.id.schedule_session_switcher_next)
        nextIcon = findViewById(R.id.schedule_session_switcher_next_icon)
        arrowDown = findViewById(R.id.schedule_session_switcher_arrow_down)

        previousButton.setOnClickListener { onPreviousClick?.invoke() }
        centerLayout.setOnClickListener { onCenterClick?.invoke() }
        nextButton.setOnClickListener { onNextClick?.invoke() }
    }

    fun updateSession(
        items: List<ScheduleExecutionSessionItem>,
        currentIndex: Int,
        hasPrevious: Boolean,
        hasNext: Boolean,
    ) {
        // An empty list, or an index such as 3 with only 3 items, hides the whole bar instead of
        // showing stale text.
        if (items.isEmpty() || currentIndex !in items.indices) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        // Date(long) treats startedAt as milliseconds since the epoch.
        timeText.text = dateFormat.format(Date(items[currentIndex].startedAt))
        updateNavButton(previousButton, previousIcon, hasPrevious)
        updateNavButton(nextButton, nextIcon, hasNext)
    }

    /**
     * The enabled flag only changes clickability and the drawable. Alpha is forced back to 1, so
     * the disabled look comes from the drawable alone.
     */
    private fun updateNavButton(container: View, icon: ImageView, enabled: Boolean) {
        container.isEnabled = enabled
        container.alpha = 1f
        icon.alpha = 1f
        icon.setImageResource(if (enabled) R.drawable.ic_schedule_switcher_previews_enable else R.drawable.ic_schedule_switcher_previews_disable)
    }

    fun setExpanded(expanded: Boolean) {
        // Each branch sets its own start angle, so a cancelled animation never leaves a stale
        // angle for the next call.
        arrowDown.animate().cancel()
        if (expanded) {
            arrowDown.rotation = 0f
            arrowDown.animate().rotation(180f).setDuration(200L).start()
        } else {
            arrowDown.rotation = 180f
            // Collapsing turns from 180 to 360 so the arrow keeps turning the same way. It then
            // resets to the equivalent 0, so the next expand starts from 0.
            arrowDown.animate().rotation(360f).setDuration(200L).withEndAction {
                arrowDown.rotation = 0f
            }.start()
        }
    }
}
