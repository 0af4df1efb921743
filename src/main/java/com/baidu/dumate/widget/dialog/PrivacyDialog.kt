/*
 * Shows a bottom-anchored agreement dialog whose body mixes plain strings with two tappable links,
 * built by buildAgreementText through appendLink and LinkSpan. Each button reports the choice
 * through recordChoice, dismisses the dialog, and then calls the caller's callback, so the
 * callback runs after the dialog is closed. Showing the dialog also sends two display reports.
 * Tapping a link opens its page through openLink, which ignores any failure.
 */
package com.baidu.dumate.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baidu.dumate.R
import com.baidu.dumate.request.RequestUrls
import com.baidu.ubc.DumateUbcManager

/**
 * 用户协议弹窗
 */
@SuppressLint("InflateParams")
object PrivacyDialog {

    /**
     * Returns the dialog after it is shown, so the caller can keep a reference to it.
     */
    fun showPrivacyDialog(activity: Activity, onAgree: () -> Unit, onDisagree: () -> Unit) : Dialog{
        val protocolText = buildAgreementText(activity)

        val view = activity.layoutInflater.inflate(R.layout.dialog_privacy_agreement, null)
        val dialog = Dialog(activity, R.style.DialogStyle)
        dialog.setContentView(view)

        dialog.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // With both flags off, neither the back key nor a tap outside closes the dialog, so the
        // user can leave it only through the two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvTitle = view.findViewById<TextView>(R.id.tv_privacy_title)
        tvTitle.text = activity.getString(R.string.user_agreement_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_privacy_content)
        tvContent.text = protocolText
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans in
        // the text.
        tvContent.movementMethod = LinkMovementMethod.getInstance()

        // Each handler reports the choice before it dismisses the dialog, and calls the callback
        // only after the dialog is dismissed.
        view.findViewById<TextView>(R.id.btn_privacy_disagree).setOnClickListener {
            recordChoice("disagree")
            dialog.dismiss()
            onDisagree()
        }
        view.findViewById<TextView>(R.id.btn_privacy_agree).setOnClickListener {
            recordChoice("agree")
            dialog.dismiss()
            onAgree()
        }
        dialog.show()
        DumateUbcManager.reportKaipingAgreementShow()
        DumateUbcManager.reportKaipingAgreementBeforeAgreeShow()
        return dialog
    }

    /**
     * The text is built in order: a prefix, the agreement link, a joining word, the privacy link,
     * and then the trailing content. Both links are created with bold set to true.
     */
    private fun buildAgreementText(activity: Activity): SpannableStringBuilder {
        val builder = SpannableStringBuilder()

        // 用户协议
        builder.append(activity.getString(R.string.user_agreement_provacy_title))
        appendLink(activity,builder, activity.getString(R.string.user_agreement_agreement), true) {
            openLink(activity,RequestUrls.userAgreementUrl())
        }

        // 和
        builder.append(activity.getString(R.string.user_agreement_and))

        // 隐私保护指引
        appendLink(activity,builder, activity.getString(R.string.user_agreement_provacy), true) {
            openLink(activity, RequestUrls.privacyPolicyUrl())
        }
        // 隐私政策
        builder.append(activity.getString(R.string.user_agreement_provacy_content))

        return builder
    }

    private fun appendLink(activity: Activity,
        builder: SpannableStringBuilder,
        text: String,
        bold: Boolean,
        onClick: () -> Unit
    ) {
        // Every span covers the range from 0 to text.length and uses EXCLUSIVE_EXCLUSIVE, so text
        // appended later, such as the joining word, does not take on the link styling.
        val spannable = SpannableString(text).apply {
            setSpan(
                LinkSpan(onClick, activity, bold),
                0,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // When bold is true, a bold StyleSpan is added. Otherwise, the text is colored with
            // dialog_confirm_color.
            if (bold) {
                setSpan(
                    android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                    0,
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )//加粗
            } else {
                setSpan(
                    android.text.style.ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity,
                            R.color.dialog_confirm_color
                        )
                    ),
                    0,
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        builder.append(spannable)
    }

    /**
     * The same choice string, "agree" or "disagree", goes to both reporting calls.
     */
    private fun recordChoice(choice: String) {
        DumateUbcManager.reportKaipingAgreementButton(choice)
        DumateUbcManager.reportKaipingAgreementBeforeAgree(choice)
    }


    @SuppressLint("InlinedApi")
    private class LinkSpan(
        private val onClick: () -> Unit,
        private val activity: Activity,
        private val bold: Boolean
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            onClick()
        }

        /**
         * Removes the default link underline and paints a white background. The text color is
         * forced to black only when bold is true.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 禁用下划线
            ds.bgColor = ContextCompat.getColor(activity, R.color.white)
            if (bold) {
                ds.color = Color.BLACK

            }
        }
    }

    /**
     * If no app can handle the URL, startActivity throws. runCatching discards that exception, so
     * the tap does nothing and the dialog stays open.
     */
    private fun openLink(activity: Activity, url: String) {
        // 打开失败时忽略异常
        runCatching {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
