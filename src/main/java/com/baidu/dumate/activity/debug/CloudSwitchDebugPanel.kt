/*
 * Builds a debug dialog that lists the cloud switches from CloudSwitchRegistry.getItems(), with
 * one CloudSwitchRow per item. Each row offers three radio options that map to a null, true or
 * false override. Row clicks and the neutral button call setOverride on the items, redraw the
 * affected rows from each item's localValue, and then call the caller's onChanged callback.
 * getSummary reads the same list and counts the items whose localValue is non-null.
 */
package com.baidu.dumate.activity.debug

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.settings.cloud.CloudSwitchItem
import app.settings.cloud.CloudSwitchRegistry
import com.baidu.dumate.R

/**
 * 云控开关调试面板：每个开关都支持三态选择（跟随云控 / 强制开 / 强制关）。
 * 开关列表在每次弹窗时从 [CloudSwitchRegistry.getItems] 读取。
 */
object CloudSwitchDebugPanel {

    /**
     * An item counts as overridden when its localValue is non-null. For example, 5 items with 2
     * non-null give the second message with 5 and 2; with 0 non-null, the follow-cloud message is
     * chosen.
     */
    fun getSummary(): String {
        val switches = CloudSwitchRegistry.getItems()
        val overridden = switches.count { item -> item.localValue != null }
        return if (overridden == 0) {
            "${switches.size} 个云控开关，当前均为跟随云控"
        } else {
            "${switches.size} 个云控开关，已本地覆盖 $overridden 个"
        }
    }

    fun showPanel(activity: Activity, onChanged: () -> Unit) {
        val switches = CloudSwitchRegistry.getItems()
        // With no items, no dialog is shown and onChanged is never called.
        if (switches.isEmpty()) return

        // The view is inflated with a null parent, so the XML root's layout params are dropped;
        // they are set explicitly below to fill the dialog width.
        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_debug_panel, null)
        dialogView.findViewById<TextView>(R.id.debugPanelTitle).text = "云控开关"
        dialogView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        val rowsContainer = dialogView.findViewById<LinearLayout>(R.id.debugPanelRows)
        // Rows are built in the same order as switches, so both lists cover the same items for the
        // reset path.
        val rowViews = switches.map { item ->
            CloudSwitchRow(activity, item, rowsContainer, onChanged)
        }
        rowViews.forEach { rowsContainer.addView(it.rootView) }

        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setNegativeButton("关闭", null)
            .setNeutralButton("全部恢复跟随云控", null)
            .create()
        // The neutral listener is attached on show because AlertDialog creates its buttons only
        // then. Replacing the button's click listener keeps the dialog open after a reset, whereas
        // a builder listener would dismiss it.
        dialog.setOnShowListener { bindDialogListener(dialog, switches, rowViews, onChanged, it) }
        dialog.show()
    }

    private fun bindDialogListener(
        dialog: AlertDialog,
        switches: List<CloudSwitchItem>,
        rowViews: List<CloudSwitchRow>,
        onChanged: () -> Unit,
        @Suppress("UNUSED_PARAMETER") `interface`: DialogInterface,
    ) {
        val neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        neutral.setOnClickListener {
            // 一键清除所有云控本地覆盖，全部恢复跟随云控。
            resetAllToFollowCloud(switches, rowViews, onChanged, it)
        }
    }

    private fun resetAllToFollowCloud(
        switches: List<CloudSwitchItem>,
        rowViews: List<CloudSwitchRow>,
        onChanged: () -> Unit,
        @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        // All overrides are cleared first, then every row is redrawn to match the new null
        // localValue, and onChanged fires once rather than once per item.
        switches.forEach { item -> item.setOverride(null) }
        rowViews.forEach { rowView -> rowView.refresh() }
        onChanged()
    }

    /**
     * 单条云控开关在 Dialog 中的渲染器：标题 + 状态 + 3 个 RadioButton
     * （跟随云控 / 强制开 / 强制关）。每次切换后立刻写回 [CloudSwitchItem.setOverride]
     * 并刷新自身 UI。
     */
    internal class CloudSwitchRow(
        activity: Activity,
        private val switch: CloudSwitchItem,
        parent: ViewGroup,
        private val onChanged: () -> Unit,
    ) {

        /**
         * The row is inflated against the container with attachToRoot false so it gets matching
         * layout params; showPanel adds it to the container itself.
         */
        val rootView: View = LayoutInflater.from(activity).inflate(
            R.layout.layout_debug_cloud_switch_item,
            parent,
            false,
        )
        private val titleView = rootView.findViewById<TextView>(R.id.debugSwitchTitle)
        private val stateView = rootView.findViewById<TextView>(R.id.debugSwitchState)
        private val optionGroup = rootView.findViewById<RadioGroup>(R.id.debugSwitchOptions)

        /**
         * Listeners are attached to button clicks, not to the RadioGroup's check change, so the
         * programmatic check() in refresh does not re-enter applyOverride; refresh here sets the
         * initial state.
         */
        init {
            rootView.findViewById<RadioButton>(R.id.debugSwitchFollowCloud)
                .setOnClickListener { onFollowCloudClick(it) }
            rootView.findViewById<RadioButton>(R.id.debugSwitchForceOn)
                .setOnClickListener { onForceOnClick(it) }
            rootView.findViewById<RadioButton>(R.id.debugSwitchForceOff)
                .setOnClickListener { onForceOffClick(it) }
            refresh()
        }

        private fun onFollowCloudClick(@Suppress("UNUSED_PARAMETER") view: View) = applyOverride(
            override = null,
        )

        private fun onForceOnClick(@Suppress("UNUSED_PARAMETER") view: View) = applyOverride(
            override = true,
        )

        private fun onForceOffClick(@Suppress("UNUSED_PARAMETER") view: View) = applyOverride(
            override = false,
        )

        /**
         * The order is write, then redraw, then notify. Because refresh reads localValue back from
         * the item, the UI shows what the item holds after setOverride, not just the option that
         * was tapped.
         */
        fun applyOverride(override: Boolean?) {
            switch.setOverride(override)
            refresh()
            onChanged()
        }

        fun refresh() {
            titleView.text = switch.title
            stateView.text = switch.describe()
            val localValue = switch.localValue
            // true selects force-on, false selects force-off, and null selects follow-cloud, which
            // is the reverse of the mapping used by the three click handlers.
            optionGroup.check(
                when (localValue) {
                    true -> R.id.debugSwitchForceOn
                    false -> R.id.debugSwitchForceOff
                    null -> R.id.debugSwitchFollowCloud
                },
            )
        }
    }
}
