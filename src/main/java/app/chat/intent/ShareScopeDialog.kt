/*
 * Shows a nullable ShareScopeState as a modal dialog that lists files and offers two confirm
 * buttons and a close control, reporting each choice through onIntent as an IntentEvent. bind is
 * the entry point: a null state tears the dialog down, and any other state reuses the dialog or
 * inflates it first, refreshes the list and description only when the file list changed, then sets
 * the buttons and spinners from loadingReadable. dismiss drops every view reference and empties
 * the adapter, so the next non-null bind builds a new dialog. One rotation animator is shared by
 * the two loading icons, so at most one spins at a time.
 */
package app.chat.intent

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.conversation.ui.adapter.FileDisplayFormatter
import message2.ShareFileEntry
import message2.ShareScopeState

/**
 * 把 ShareScopeState 渲染成弹窗 dialog_share_scope。
 */
class ShareScopeDialog(
    private val activity: Activity,
    private val onIntent: (IntentEvent) -> Unit
) {

    /**
     * Set by createDialog and cleared by dismiss; the view fields below come from the same
     * inflated layout and are cleared with it.
     */
    private var dialog: Dialog? = null
    private var rootView: View? = null
    private var readableLoading: ImageView? = null
    private var unreadableLoading: ImageView? = null
    private var confirmReadableButton: View? = null
    private var confirmUnreadableButton: View? = null
    private var buttonText: TextView? = null
    /**
     * Kept for the life of this object and reattached to each new list; its files also serve as
     * the cache that bind compares against.
     */
    private val adapter = FileListAdapter()
    /**
     * The animator's target shows which loading icon is spinning, so updateButtons can tell
     * whether to keep it or replace it.
     */
    private var rotationAnimator: ObjectAnimator? = null

    fun bind(scopeState: ShareScopeState?) {
        if (scopeState == null) {
            dismiss()
            return
        }
        // createDialog also fills rootView and the button fields, so it has to run before the list
        // and button updates below can reach any view.
        val dlg = dialog ?: createDialog()
        val cached = adapter.files
        // List inequality compares contents, so a new list instance with equal entries skips the
        // reload, the notifyDataSetChanged call and the height change.
        if (cached != scopeState.files) {
            adapter.setFiles(scopeState.files)
            rootView?.findViewById<TextView>(R.id.shareScopeDesc)?.text =
                activity.getString(R.string.share_scope_desc, scopeState.files.size)
            updateListHeight(scopeState.files.size)
        }
        // Runs on every bind, even when the files are unchanged, so button state always follows
        // the latest loadingReadable.
        updateButtons(scopeState.loadingReadable)
        // A dialog is not shown for an activity that is finishing, and is not shown again while it
        // is already visible.
        if (!dlg.isShowing && !activity.isFinishing) {
            dlg.show()
        }
    }

    fun dismiss() {
        stopAnimation()
        val dlg = dialog
        if (dlg != null) {
            // The listener is detached first, so the dialog being thrown away can no longer send a
            // ShareScopeDismissedEvent through onIntent.
            dlg.setOnCancelListener(null)
            if (dlg.isShowing) {
                dlg.dismiss()
            }
        }
        // stopAnimation ran above while the icon fields were still set, so both rotations are
        // already reset before the references are dropped.
        dialog = null
        rootView = null
        readableLoading = null
        unreadableLoading = null
        confirmReadableButton = null
        confirmUnreadableButton = null
        buttonText = null
        // Emptying the adapter resets the cache, so a later bind with a non-empty list reloads the
        // files and recomputes the description and height.
        adapter.setFiles(emptyList())
    }

    private fun createDialog(): Dialog {
        // With no parent, the root's layout params are not applied here; the window's size comes
        // from setLayout below.
        val view = LayoutInflater.from(activity).inflate(
            R.layout.dialog_share_scope,
            null as ViewGroup?,
            false
        )
        rootView = view
        val list = view.findViewById<RecyclerView>(R.id.shareScopeFileList)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter

        readableLoading = view.findViewById<ImageView>(R.id.shareScopeReadableLoading)
        unreadableLoading = view.findViewById<ImageView>(R.id.shareScopeUnreadableLoading)

        confirmReadableButton = view.findViewById<View>(R.id.shareScopeConfirmReadable).apply {
            setOnClickListener { onReadableClick(it) }
        }
        confirmUnreadableButton = view.findViewById<View>(R.id.shareScopeConfirmUnreadable).apply {
            setOnClickListener { onUnreadableClick(it) }
        }

        buttonText = view.findViewById<TextView>(R.id.shareScopeButtonTV)
        view.findViewById<View>(R.id.shareScopeClose).apply {
            setOnClickListener { onCloseClick(it) }
        }

        // Back press or a touch outside cancels the dialog, and onDialogCancel turns that into the
        // same dismissed event that the close control sends.
        val dlg = Dialog(activity, R.style.DialogStyle).apply {
            setContentView(view)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnCancelListener { onDialogCancel(it) }
            window?.apply {
                setGravity(Gravity.CENTER)
                setDimAmount(0.7f)
                setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        dialog = dlg
        return dlg
    }

    /**
     * Height is n rows plus n-1 gaps, capped at the max dimension. For example, with 40px rows and
     * 8px gaps, 3 files give 40*3 + 8*2 = 136px. A count of zero or less gives 0.
     */
    private fun updateListHeight(fileCount: Int) {
        val list = rootView?.findViewById<RecyclerView>(R.id.shareScopeFileList) ?: return
        val itemHeight = activity.resources.getDimensionPixelSize(R.dimen.share_scope_file_item_height)
        val itemSpace = activity.resources.getDimensionPixelSize(R.dimen.share_scope_file_item_gap)
        val maxHeight = activity.resources.getDimensionPixelSize(R.dimen.share_scope_list_max_height)
        val naturalHeight = if (fileCount <= 0) 0 else itemHeight * fileCount + itemSpace * (fileCount - 1)
        list.layoutParams = list.layoutParams.apply {
            height = naturalHeight.coerceAtMost(maxHeight)
        }
    }

    /**
     * loadingReadable has three states: null means idle, true means the readable action is loading
     * and false means the unreadable action is loading. Either loading state disables both
     * buttons, dims the matching control to 0.4 and shows only the matching spinner.
     */
    private fun updateButtons(loadingReadable: Boolean?) {
        val loading = loadingReadable != null
        confirmReadableButton?.isEnabled = !loading
        confirmUnreadableButton?.isEnabled = !loading
        confirmReadableButton?.alpha = if (loadingReadable == true) 0.4f else 1.0f
        buttonText?.alpha = if (loadingReadable == false) 0.4f else 1.0f
        readableLoading?.visibility = if (loadingReadable == true) View.VISIBLE else View.GONE
        unreadableLoading?.visibility = if (loadingReadable == false) View.VISIBLE else View.GONE

        if (!loading) {
            stopAnimation()
            return
        }
        val active = if (loadingReadable == true) readableLoading else unreadableLoading
        // If the same icon is already spinning, the animation is left running, so repeated binds
        // with the same state don't restart the turn.
        if (rotationAnimator?.target == active && rotationAnimator?.isRunning == true) {
            return
        }
        // When the spinner switches between icons, the old animator is cancelled and both icons
        // are reset before the new one starts.
        stopAnimation()
        // One full turn every 800 ms at a constant speed, repeated until stopAnimation cancels it.
        rotationAnimator = ObjectAnimator.ofFloat(active, View.ROTATION, 0f, 360f).apply {
            duration = 800
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Both icons are reset to 0°, so an icon that is hidden or reused later does not keep a
     * partial angle.
     */
    private fun stopAnimation() {
        rotationAnimator?.cancel()
        rotationAnimator = null
        readableLoading?.rotation = 0f
        unreadableLoading?.rotation = 0f
    }

    /**
     * Click handlers only send events; the dialog's look changes only when the caller binds a new
     * state.
     */
    private fun onReadableClick(ignore: View) {
        onIntent(IntentEvent.ShareScopeConfirmedEvent(readable = true))
    }

    private fun onUnreadableClick(ignore: View) {
        onIntent(IntentEvent.ShareScopeConfirmedEvent(readable = false))
    }

    private fun onCloseClick(ignore: View) {
        onIntent(IntentEvent.ShareScopeDismissedEvent)
    }

    /**
     * Sends the same event as the close control, so the caller handles both ways of closing in one
     * place.
     */
    private fun onDialogCancel(dialog: DialogInterface) {
        onIntent(IntentEvent.ShareScopeDismissedEvent)
    }

    /**
     * Replacing the list always triggers a full notifyDataSetChanged, not item-level updates.
     */
    private class FileListAdapter : RecyclerView.Adapter<FileViewHolder>() {
        private var items: List<ShareFileEntry> = emptyList()
        /**
         * Returns the stored reference itself, which bind compares against the incoming state's
         * list.
         */
        val files: List<ShareFileEntry> get() = items

        fun setFiles(files: List<ShareFileEntry>) {
            items = files
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_share_scope_file,
                parent,
                false
            )
            return FileViewHolder(view)
        }

        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            // The last row is flagged so that it gets no bottom gap, which matches the n-1 gaps
            // counted in updateListHeight.
            holder.bind(items[position], position == items.size - 1)
        }

        override fun getItemCount(): Int = items.size
    }

    private class FileViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val icon: ImageView = root.findViewById(R.id.shareScopeFileIcon)
        val name: TextView = root.findViewById(R.id.shareScopeFileName)
        /**
         * The gap is read once per holder, from the same dimension that updateListHeight uses.
         */
        val gap: Int = root.resources.getDimensionPixelSize(R.dimen.share_scope_file_item_gap)

        fun bind(file: ShareFileEntry, isLast: Boolean) {
            // An empty filename falls back to the text after the key's last '/', so
            // "a/b/report.pdf" becomes "report.pdf", and a key with no '/' is used whole. The icon
            // is chosen from this display name.
            val displayName = file.filename.ifEmpty { file.key.substringAfterLast('/') }
            name.text = displayName
            icon.setImageResource(FileDisplayFormatter.resolveIconByExtension(displayName))
            // If the layout params are not RecyclerView.LayoutParams, the name and icon are still
            // set but the margin is left unchanged.
            val lp = itemView.layoutParams as? RecyclerView.LayoutParams ?: return
            lp.bottomMargin = if (isLast) 0 else gap
            itemView.layoutParams = lp
        }
    }

    companion object
}
