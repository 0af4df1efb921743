/*
 * Shows a dialog that lists sectioned items above Cancel and Run buttons. Sections passed to
 * setSections are rendered at once, or held until onCreate binds the views. Rendering flattens
 * them with toItems for the adapter and then caps the list height after layout. Row clicks and
 * toggles go to onItemClick and onItemToggle, and Run calls the action given to setOnRunAction.
 * setRunning swaps the Run label for a spinner and locks both buttons.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R

class RunSameDialog(context: Context) : Dialog(context, R.style.DialogStyle) {
    private var onRun: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onItemClick: ((RunSameItem) -> Unit)? = null
    var onItemToggle: ((RunSameItem) -> Unit)? = null
    private lateinit var listView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var cancelText: TextView
    private lateinit var runText: TextView
    private lateinit var runLoading: LinearLayout
    private lateinit var runSpinner: ImageView
    /**
     * The lambdas read onItemClick and onItemToggle at each event, so those callbacks can be
     * assigned after construction.
     */
    private val adapter = RunSameImportAdapter(
        { item -> onItemClick?.invoke(item) },
        { item -> onItemToggle?.invoke(item) }
    )
    /**
     * Holds sections received before onCreate, which replays them once the views are bound.
     */
    private var pendingSections: List<RunSameSection>? = null

    /**
     * Sixty percent of the display height; for example, a 2000 px display gives 1200 px.
     */
    val maxListHeight: Int
        get() = (context.resources.displayMetrics.heightPixels * 0.6f).toInt()

    override fun dismiss() {
        // The guard lets dismiss run before onCreate. Clearing the animation stops the infinite
        // rotation, and any exception from the base dismiss is discarded.
        if (::runSpinner.isInitialized) {
            runSpinner.clearAnimation()
        }
        runCatching { super.dismiss() }
    }

    /**
     * Touches the lateinit views directly, so it must run after onCreate; setSections is the
     * guarded entry.
     */
    fun renderSections(sections: List<RunSameSection>) {
        // If there are no sections, or every section is empty, the empty view shows instead of the
        // list. For example, item counts [0, 2] still show the list, with an empty row for the
        // first section.
        val hasAny = sections.any { it.items.isNotEmpty() }
        emptyView.visibility = if (hasAny) View.GONE else View.VISIBLE
        listView.visibility = if (hasAny) View.VISIBLE else View.GONE
        adapter.submitItems(if (hasAny) sections.toItems() else emptyList())
        updateListHeight()
    }

    // Caps the list at the maximum height once it has been laid out.
    fun updateListHeight() {
        val view = listView
        view.post {
            val layoutParams = view.layoutParams
            val maxHeight = maxListHeight
            // A list already at the cap keeps the capped height.
            val targetHeight = if (view.height >= maxHeight) {
                maxHeight
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            if (layoutParams.height != targetHeight) {
                layoutParams.height = targetHeight
                view.layoutParams = layoutParams
            }
        }
    }

    fun setCancelEnabled(enabled: Boolean) {
        // Before onCreate the call is ignored and not remembered.
        if (!::cancelText.isInitialized) return
        val cancel = cancelText
        cancel.isEnabled = enabled
        cancel.alpha = if (enabled) 1f else 0.5f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_run_same_import)
        window?.setDimAmount(0.7f)
        // An outside tap closes the dialog without calling onCancel, unlike the close icon and the
        // Cancel text.
        setCanceledOnTouchOutside(true)

        listView = findViewById(R.id.run_same_list)
        emptyView = findViewById(R.id.run_same_empty)
        cancelText = findViewById(R.id.run_same_cancel)
        runText = findViewById(R.id.run_same_run)
        runLoading = findViewById(R.id.run_same_run_loading)
        runSpinner = findViewById(R.id.run_same_run_spinner)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter

        findViewById<ImageView>(R.id.run_same_close).setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
        cancelText.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
        // Run leaves the dialog open; closing is up to the caller.
        runText.setOnClickListener {
            onRun?.invoke()
        }
        pendingSections?.let { renderSections(it) }
    }

    fun setOnRunAction(action: (() -> Unit)?) {
        onRun = action
    }

    fun setRunning(running: Boolean) {
        if (!::runText.isInitialized) return
        val run = runText
        run.isEnabled = !running
        runLoading.visibility = if (running) View.VISIBLE else View.GONE
        // The label is blank while the loading row shows, and it is restored from the string
        // resource afterwards.
        run.text = if (running) "" else context.getString(R.string.run_same_run)
        if (running) startSpinner() else runSpinner.clearAnimation()
        // setRunning(false) re-enables Cancel even after an earlier setCancelEnabled(false).
        cancelText.isEnabled = !running
        cancelText.alpha = if (running) 0.5f else 1f
    }

    // Views exist only after onCreate; until then the sections are kept for later.
    fun setSections(sections: List<RunSameSection>) {
        if (::listView.isInitialized) {
            renderSections(sections)
        } else {
            pendingSections = sections
        }
    }

    fun startSpinner() {
        val animation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // The spinner makes one turn around its own center every 800 ms until clearAnimation is
        // called.
        animation.duration = 800
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        runSpinner.startAnimation(animation)
    }
}
