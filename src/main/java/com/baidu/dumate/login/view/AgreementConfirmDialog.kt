/*
 * Shows a modal consent dialog whose body text links to the user agreement, the privacy policy
 * and, when the constructor's carrier code matches one of three known values, a carrier agreement.
 * onCreate inflates the layout and builds the text through buildAgreementText, which calls
 * appendLink once per link to add the label with colour, bold and click spans over the same range.
 * The close icon only dismisses the dialog. Disagree and agree also dismiss it, then notify the
 * listener set through setListener. Tapping a link opens its URL in a web page activity.
 */
package com.baidu.dumate.login.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.util.ActivityLookup

class AgreementConfirmDialog(context: Context, private val carrier: String?) : Dialog(context, R.style.DialogStyle) {

    companion object {
        private val BODY_TEXT_COLOR = Color.parseColor("#495366")
        private val LINK_COLOR = Color.parseColor("#000000")
    }

    /**
     * The button lambdas read this field when tapped, so setListener works before or after show;
     * if it is null, the dialog just closes.
     */
    private var listener: AgreementListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement_confirm)
        window?.setDimAmount(0.7f)
        setCanceledOnTouchOutside(false)

        val contentTv = findViewById<TextView>(R.id.agreement_confirm_content)
        contentTv.text = buildAgreementText(context, carrier)
        // LinkMovementMethod makes the ClickableSpans react to taps, and the transparent highlight
        // stops a tinted box from showing on the pressed link.
        contentTv.highlightColor = Color.TRANSPARENT
        contentTv.movementMethod = LinkMovementMethod.getInstance()

        findViewById<ImageView>(R.id.agreement_confirm_close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.agreement_confirm_disagree).setOnClickListener {
            // Dismissal happens before the callback, so the listener sees an already closed
            // dialog.
            dismiss()
            listener?.onDisagree()
        }
        findViewById<TextView>(R.id.agreement_confirm_agree).setOnClickListener {
            dismiss()
            listener?.onAgree()
        }
    }

    private fun buildAgreementText(context: Context, carrier: String?): CharSequence {
        val appName = context.getString(R.string.app_name)
        val userAgreement = context.getString(R.string.user_agreement)
        val privacyPolicy = context.getString(R.string.login_quick_agree_privacy)
        val ssb = SpannableStringBuilder()
        ssb.append("我已阅读并同意 ").append(appName).append(" ")
        appendLink(ssb, userAgreement, RequestUrls.userAgreementUrl(), userAgreement)
        ssb.append(" 和 ")
        appendLink(ssb, privacyPolicy, RequestUrls.privacyPolicyUrl(), privacyPolicy)
        // The carrier code is lowercased, so "CM" becomes "cm" and adds the third link; null or
        // any other value gives null to null, and the check below leaves that link out.
        val (operator, operatorUrl) = when (carrier?.lowercase()) {
            "cm" -> context.getString(R.string.login_quick_one_key_cm) to
                    "https://wap.cmpassport.com/resources/html/contract.html"
            "cu" -> context.getString(R.string.login_quick_one_key_cu) to
                    "https://ms.zzx9.cn/html/oauth/protocol2.html"
            "ct" -> context.getString(R.string.login_quick_one_key_ct) to
                    "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
            else -> null to null
        }
        if (operator != null) {
            ssb.append(" 及 ")
            appendLink(ssb, operator, operatorUrl, operator)
        }
        return ssb
    }

    private fun appendLink(ssb: SpannableStringBuilder, text: String, url: String?, pageTitle: String?) {
        // The start and end indices bracket only the text just appended: with 10 chars present and
        // a 4-char label, all three spans cover 10..14. EXCLUSIVE_EXCLUSIVE keeps later appends
        // outside them.
        val start = ssb.length
        ssb.append(text)
        val end = ssb.length
        ssb.setSpan(ForegroundColorSpan(LINK_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The click does nothing when no activity can be found from the widget's context
                // or when the URL is null.
                val activity = ActivityLookup.findActivity(widget.context) ?: return
                val targetUrl = url ?: return
                DuMateWebActivity.openWebPage(activity, targetUrl, pageTitle ?: "", true)
            }

            // Replaces the default link drawing so the label stays in LINK_COLOR, bold and without
            // an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = LINK_COLOR
                ds.isFakeBoldText = true
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    interface AgreementListener {
        fun onDisagree()
        fun onAgree()
    }
}
