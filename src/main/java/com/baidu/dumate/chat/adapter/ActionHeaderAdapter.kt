/*
 * Provides the drawer's single action-header row. The adapter holds the click callbacks and the
 * visibility and red-dot suppliers, evaluates the suppliers on each bind, and passes the resulting
 * plain values to VH.bind. VH.bind wires every click listener, sets each entry's visibility and
 * records taps with DiagnosticUiRecorder; the dmTime entry is the one tap it does not record. A
 * red dot is hidden on tap and reported once through its consumed callback. Changed supplier
 * values only show up after the row is bound again.
 */
package com.baidu.dumate.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.login.enterprise.EnterpriseSession

/**
 * The Boolean suppliers are not read here; they are read on every onBindViewHolder call.
 */
class ActionHeaderAdapter(
    private val onNewTaskClick: () -> Unit,
    private val onSkillClick: () -> Unit,
    private val onConnectAppClick: () -> Unit,
    private val onAutoClick: () -> Unit,
    private val onFileLibraryClick: () -> Unit,
    private val onDevicesClick: () -> Unit,
    private val onDmTimeClick: () -> Unit,
    private val isAutoRedDotVisible: () -> Boolean,
    private val onAutoRedDotConsumed: () -> Unit,
    private val isDeviceRedDotVisible: () -> Boolean,
    private val onDeviceRedDotConsumed: () -> Unit,
    private val isAutomationEntryVisible: () -> Boolean,
    private val isDeviceEntryVisible: () -> Boolean
) : RecyclerView.Adapter<ActionHeaderAdapter.VH>() {

    /**
     * The header is always exactly one row, whatever the supplier values are.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_drawer_action_header, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The suppliers are invoked at this point, so every rebind picks up their current values,
        // and the click listeners capture those snapshots.
        holder.bind(
            onNewTaskClick = onNewTaskClick,
            onSkillClick = onSkillClick,
            onConnectAppClick = onConnectAppClick,
            onAutoClick = onAutoClick,
            onFileLibraryClick = onFileLibraryClick,
            onDevicesClick = onDevicesClick,
            onDmTimeClick = onDmTimeClick,
            showAutomationEntry = isAutomationEntryVisible(),
            isAutoRedDotVisible = isAutoRedDotVisible(),
            onAutoRedDotConsumed = onAutoRedDotConsumed,
            isDeviceRedDotVisible = isDeviceRedDotVisible(),
            onDeviceRedDotConsumed = onDeviceRedDotConsumed,
            showDeviceEntry = isDeviceEntryVisible()
        )
    }

    /**
     * Looks up every child view once when the holder is created and reuses those references on
     * each bind.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        private val newTaskView: View = view.findViewById(R.id.action_new_task)
        private val skillView: View = view.findViewById(R.id.action_skill)
        private val connectAppView: View = view.findViewById(R.id.action_connect_app)
        private val autoView: View = view.findViewById(R.id.action_auto)
        private val fileLibraryView: View = view.findViewById(R.id.action_file_library)
        private val devicesView: View = view.findViewById(R.id.action_devices)
        private val dmTimeView = view.findViewById<View>(R.id.action_dmtime)
        private val autoRedDotView: View = view.findViewById(R.id.iv_auto_red_dot)
        private val deviceRedDotView: View = view.findViewById(R.id.iv_device_management_red_dot)

        fun bind(
            onNewTaskClick: () -> Unit,
            onSkillClick: () -> Unit,
            onConnectAppClick: () -> Unit,
            onAutoClick: () -> Unit,
            onFileLibraryClick: () -> Unit,
            onDevicesClick: () -> Unit,
            onDmTimeClick: () -> Unit,
            showAutomationEntry: Boolean,
            isAutoRedDotVisible: Boolean,
            onAutoRedDotConsumed: () -> Unit,
            isDeviceRedDotVisible: Boolean,
            onDeviceRedDotConsumed: () -> Unit,
            showDeviceEntry: Boolean
        ) {
            newTaskView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.NEW_CHAT
                )
                onNewTaskClick()
            }
            skillView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.SKILL
                )
                onSkillClick()
            }
            connectAppView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.CONNECT_APP
                )
                onConnectAppClick()
            }
            fileLibraryView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.FILE_LIBRARY
                )
                onFileLibraryClick()
            }
            // The file-library and dmTime entries are hidden while EnterpriseSession reports a
            // login, and this is checked only when the row is bound.
            fileLibraryView.visibility = if (EnterpriseSession.isLoggedIn()) View.GONE else View.VISIBLE
            dmTimeView.setOnClickListener { onDmTimeClick() }
            dmTimeView.visibility = if (EnterpriseSession.isLoggedIn()) View.GONE else View.VISIBLE
            autoView.visibility = if (showAutomationEntry) View.VISIBLE else View.GONE
            // The dot needs both flags. For example, showAutomationEntry=false with
            // isAutoRedDotVisible=true still leaves the dot GONE.
            autoRedDotView.visibility = if (showAutomationEntry && isAutoRedDotVisible) View.VISIBLE else View.GONE
            autoView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.AUTOMATION
                )
                // This reads the dot view's current visibility rather than the bind-time flag.
                // After the first tap hides the dot, later taps therefore do not call
                // onAutoRedDotConsumed again.
                val hadAutoRedDot = autoRedDotView.visibility == View.VISIBLE
                if (hadAutoRedDot) {
                    autoRedDotView.visibility = View.GONE
                    onAutoRedDotConsumed()
                }
                // The tap is recorded even when the entry is hidden, but the navigation callback
                // only runs if the entry was shown at bind time.
                if (showAutomationEntry) {
                    onAutoClick()
                }
            }
            devicesView.visibility = if (showDeviceEntry) View.VISIBLE else View.GONE
            // The same rule as the automation dot applies: the device dot shows only when the
            // entry is shown and the flag is true.
            deviceRedDotView.visibility = if (showDeviceEntry && isDeviceRedDotVisible) View.VISIBLE else View.GONE
            devicesView.setOnClickListener {
                DiagnosticUiRecorder.record(
                    DiagnosticUiRecorder.Surface.DRAWER_ACTIONS,
                    DiagnosticUiRecorder.Target.DEVICES
                )
                // Do nothing further while the device entry is hidden.
                if (!showDeviceEntry) return@setOnClickListener
                // The view's visibility makes sure onDeviceRedDotConsumed fires once for each dot
                // that was shown.
                if (deviceRedDotView.visibility == View.VISIBLE) {
                    deviceRedDotView.visibility = View.GONE
                    onDeviceRedDotConsumed()
                }
                onDevicesClick()
            }
        }
    }
}
