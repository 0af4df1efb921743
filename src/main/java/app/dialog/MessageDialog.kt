/*
 * A dialog built from one fixed layout that holds three button groups: a two-button row with a
 * separator, a confirm row of two buttons, and a list of up to three buttons. The constructors
 * inflate the layout and cache its views. Builder collects text, colours and click listeners, and
 * builder() creates the dialog. It then writes into those cached views, shows one button group and
 * hides the others. The views must exist before builder() touches them, so initViews runs inside
 * the constructor.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.view.hide
import app.ui.view.show
import com.baidu.dumate.R

class MessageDialog : Dialog {

    /**
     * Views cached by initViews from the layout. Each stays null if its id is missing, and every
     * later use goes through ?., so a missing view is skipped rather than failing.
     */
    private var titleView:TextView? = null
    private var contentView:TextView? = null
    private var operationBtn:View? = null
    private var separatorView:View? = null
    private var positiveView:TextView? = null
    private var negativeView:TextView? = null

    /**
     * Confirm row, shown only when buttonCount is 2.
     */
    private var operationBtnListConfirm:View? = null
    private var negativeListConfirmView:TextView? = null
    private var positiveListConfirmView:TextView? = null

    /**
     * List group, shown only when buttonCount is 1. The neutral button below lives only in this
     * group.
     */
    private var operationBtnList:View? = null
    private var negativeListView:TextView? = null
    private var positiveListView:TextView? = null

    private var neutralListView:TextView? = null

    /**
     * Shown only when a close listener is set, otherwise hidden by bindCloseView.
     */
    private var closeView: View? = null

    /**
     * Uses the default dialog theme.
     */
    constructor(context: Context) : this(context, R.style.DialogStyle)

    /**
     * Inflates and caches the views at construction, so any dialog the Builder creates already has
     * its views to fill.
     */
    constructor(ctx: Context, themeResId: Int) :super(ctx,themeResId) {
        initViews()
    }

    /**
     * context 上下文
     */
    class Builder (private val context: Context) {

        private var message: CharSequence? = null
        private var title: String? = null
        private var textSize:Float? = null
        /**
         * Applied to the message view on every build, so the message is centred horizontally by
         * default.
         */
        private var gravity = Gravity.CENTER_HORIZONTAL
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var neutralText: String? = null
        /**
         * Colour resource ids. A value of 0 keeps the layout's colour, because bindButton only
         * resolves ids greater than 0.
         */
        private var positiveColor = 0
        private var negativeColor = 0
        private var neutralColor = 0
        private var positiveClickListener: DialogInterface.OnClickListener? = null
        private var negativeClickListener: DialogInterface.OnClickListener? = null
        private var neutralClickListener: DialogInterface.OnClickListener? = null
        /**
         * Selects the layout in builder(): 0 gives the two-button row, 1 the list, and 2 the
         * confirm row. Any other value toggles no group, so the layout's own visibility stays.
         */
        private var buttonCount = 0
        private var closeClickListener: DialogInterface.OnClickListener? = null

        /**
         * 设置正文
         */
        fun setMessage(message: CharSequence):Builder {
            this.message = message
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: String):Builder {
            this.title = title
            return this
        }

        /**
         * @param text 按钮文字
         */
        fun setPositiveButton(text: String,listener: DialogInterface.OnClickListener):Builder {
            positiveText = text
            positiveClickListener = listener
            return this
        }

        /**
         * @param text 按钮文字
         */
        fun setNegativeButton(text: String,listener: DialogInterface.OnClickListener):Builder {
            negativeText = text
            negativeClickListener = listener
            return this
        }


        /**
         * Creates a new dialog on each call, so one Builder can produce several dialogs that share
         * the same listener objects.
         */
        fun builder(): MessageDialog {
            val dialog = MessageDialog(context)
            dialog.titleView?.text = title
            dialog.contentView?.text = message
            dialog.contentView?.gravity = gravity

            // Overrides the layout size only when set. The TextView setter reads the value as sp.
            if (textSize != null) {
                dialog.contentView?.textSize = textSize!!
            }

            bindCloseView(dialog.closeView, closeClickListener, dialog)

            // Each branch shows exactly one button group and hides the other two before binding,
            // so no stale buttons from another group stay visible.
            when (buttonCount) {
                1 -> { // 列表提示
                    dialog.operationBtn?.hide()
                    dialog.separatorView?.hide()
                    dialog.operationBtnList?.show()
                    dialog.operationBtnListConfirm?.hide()
                    // The list reports BUTTON1, BUTTON2 and BUTTON3 for positive, negative and
                    // neutral. A button with no text is hidden, so two texts give a two-item list.
                    bindButton(positiveText, positiveColor, dialog.positiveListView, positiveClickListener, dialog, DialogInterface.BUTTON1)
                    bindButton(negativeText, negativeColor, dialog.negativeListView, negativeClickListener, dialog, DialogInterface.BUTTON2)
                    bindButton(neutralText, neutralColor, dialog.neutralListView, neutralClickListener, dialog, DialogInterface.BUTTON3)
                }
                2 -> { // 双按钮弹窗
                    dialog.operationBtn?.hide()
                    dialog.separatorView?.hide()
                    dialog.operationBtnList?.hide()
                    dialog.operationBtnListConfirm?.show()
                    bindButton(positiveText, positiveColor, dialog.positiveListConfirmView, positiveClickListener, dialog, DialogInterface.BUTTON1)
                    bindButton(negativeText, negativeColor, dialog.negativeListConfirmView, negativeClickListener, dialog, DialogInterface.BUTTON2)
                }
                0 -> { // 提示
                    dialog.operationBtn?.show()
                    dialog.separatorView?.show()
                    dialog.operationBtnList?.hide()
                    dialog.operationBtnListConfirm?.hide()
                    bindButton(positiveText, positiveColor, dialog.positiveView, positiveClickListener, dialog, DialogInterface.BUTTON1)
                    bindButton(negativeText, negativeColor, dialog.negativeView, negativeClickListener, dialog, DialogInterface.BUTTON2)
                }
            }
            // An empty or null message hides the body. Otherwise LinkMovementMethod makes link
            // spans in a Spanned message clickable.
            if (message.isNullOrEmpty()) {
                dialog.contentView?.hide()
            }else{
                dialog.contentView?.movementMethod = LinkMovementMethod.getInstance()
            }
            return dialog
        }

        /**
         * The close view reports BUTTON3, the same value as the neutral list button, so one
         * listener shared by both cannot tell them apart.
         */
        private fun bindCloseView(view: View?, listener: DialogInterface.OnClickListener?, dialog: MessageDialog) {
            if (listener != null) {
                view?.setOnClickListener {
                    listener.onClick(dialog, DialogInterface.BUTTON3)
                }
                view?.show()
            } else {
                view?.hide()
            }
        }

        /**
         * 文字为空时隐藏按钮，否则设置文字、颜色和点击回调
         */
        private fun bindButton(
            text: String?,
            color: Int,
            view: TextView?,
            listener: DialogInterface.OnClickListener?,
            dialog: MessageDialog,
            which: Int,
        ) {
            // Null or empty text hides the button, which is how unused buttons disappear in every
            // group.
            if (text.isNullOrEmpty()) {
                view?.hide()
            } else {
                // The colour is treated as a resource id and resolved against the Builder's
                // context.
                if (color > 0 && view != null) {
                    view.setTextColor(ContextCompat.getColor(context, color))
                }
                if (view != null) {
                    view.text = text
                    // The click only forwards to the listener, or does nothing when it is null.
                    // The dialog stays open unless the listener dismisses it.
                    view.setOnClickListener {
                        listener?.onClick(dialog, which)
                    }
                }
            }
        }

    }

    private fun initViews(){

        // Must run before the findViewById calls, which search the inflated content view.
        setContentView(R.layout.dialog_view)

        titleView = findViewById(R.id.tvTitle)
        contentView = findViewById(R.id.tvContent)
        operationBtn = findViewById(R.id.operationBtn)
        separatorView = findViewById(R.id.separator)
        positiveView = findViewById(R.id.tvPositive)
        negativeView = findViewById(R.id.tvNegative)

        operationBtnListConfirm = findViewById(R.id.operationBtnListConfirm)
        positiveListConfirmView = findViewById(R.id.tvPositiveListConfirm)
        negativeListConfirmView = findViewById(R.id.tvNegativeListConfirm)

        operationBtnList = findViewById(R.id.operationBtnList)
        positiveListView = findViewById(R.id.tvPositiveList)
        negativeListView = findViewById(R.id.tvNegativeList)

        neutralListView = findViewById(R.id.tvNeutralList)

        closeView = findViewById(R.id.rl_close)

    }

}
