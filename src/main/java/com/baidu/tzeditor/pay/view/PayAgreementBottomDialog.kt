/*
 * Shows a bottom sheet that asks the user to accept the score payment agreement before paying. The
 * cancel button reports false through confirmCallback and the continue button reports true, each
 * right after dismissing the sheet. Closing the sheet by tapping outside or pressing back invokes
 * no callback in this class. The agreement text includes a tappable part that opens the agreement
 * page in a browser.
 */
package com.baidu.tzeditor.pay.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import com.baidu.dumate.R
import com.baidu.dumate.databinding.DialogPayAgreementTipsBinding
import com.baidu.tzeditor.base.utils.ClickUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import spannable.addClickableSpan

/**
 * 支付协议弹窗
 */
class PayAgreementBottomDialog(private val context: Context, private val confirmCallback: (allowContinue: Boolean) -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme) {

    private val binding: DialogPayAgreementTipsBinding
    /**
     * The binding must be inflated before setupViews runs, because setupViews reads its views.
     */
    init {
        binding = DialogPayAgreementTipsBinding.inflate(LayoutInflater.from(context))
        setupViews()
    }

    private fun setupViews() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        setContentView(binding.root)

        // Unlike the continue button, cancel has no fast-click guard, so repeated taps may invoke
        // the callback more than once.
        binding.tvCancelAgreement.setOnClickListener {
            dismiss()
            confirmCallback(false)
        }

        // 创建富文本
        val spannableString = SpannableStringBuilder(context.getString(R.string.allow_user_pay_agreement))
        context.getString(R.string.pay_score_agreement).run {
            // The span and its click handler apply to the agreement-name string inside the longer
            // prompt. The returned text becomes the label's content.
            val agreementText = spannableString.addClickableSpan(this, R.color.dialog_confirm_color) {
                // Ignores rapid repeat taps so the browser is not opened twice.
                if (ClickUtils.isFastClick()) {
                    return@addClickableSpan
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://editor.example/home/score-agreement.html"))
                context.startActivity(intent)
            }

            binding.tvAllowAgreement.run {
                text = agreementText
                // Without LinkMovementMethod, the clickable span in the TextView would not receive
                // taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        binding.tvContinuePay.setOnClickListener {
            // Debounced so a double tap cannot start payment twice.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            dismiss()
            confirmCallback(true)
        }

        window?.apply {
            // Lets the sheet's window draw past the screen limits with a translucent navigation
            // bar.
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }
}
