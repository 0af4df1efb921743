/*
 * Shows a bottom sheet where the user picks a score product and a payment channel, then hands the
 * choice to the listener. Which item is selected is kept by the two adapters, and whether the
 * agreement is accepted is kept in the checkbox's isSelected flag. Tapping a product asks the
 * listener for that product's channels and updates the price on the confirm button. Tapping
 * confirm pays at once if the agreement is ticked; otherwise it first asks the listener to
 * confirm.
 */
package com.baidu.tzeditor.pay.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.baidu.dumate.R
import com.baidu.dumate.databinding.DialogPayPlatformBinding
import com.baidu.tzeditor.base.utils.ClickUtils
import com.baidu.tzeditor.base.utils.DensityUtils
import com.baidu.tzeditor.base.utils.ScreenUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.tzeditor.pay.adpater.PaymentMethodAdapter
import com.baidu.tzeditor.pay.adpater.ProductItemDecoration
import com.baidu.tzeditor.pay.adpater.ScoreProductAdapter
import com.baidu.tzeditor.pay.bean.PayChannelItem
import com.baidu.tzeditor.pay.bean.ScoreProductItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import track.PayTracker

/**
 * 积分支付平台Dialog
 *
 * 如需结果回调，可用[PayBottomDialogListener]
 */
class PayBottomDialog(
    private val context: Context,
    private val goodsList: List<ScoreProductItem>,
    private val platformList: List<PayChannelItem>,
    private val listener: PayBottomDialogListener
) : BottomSheetDialog(context, R.style.BottomSheetDialogTheme) {

    /**
     * This must stay above the init block, because Kotlin runs initializers in the order they are
     * written and initView reads binding.
     */
    private val binding = DialogPayPlatformBinding.inflate(LayoutInflater.from(context))

    init {
        initView()
    }

    /**
     * Dismisses the dialog and notifies the listener.
     */
    override fun dismiss() {
        super.dismiss()
        // The listener is told only after the dialog has closed, and this happens on every call,
        // including from the close button.
        listener.onDismiss()
    }

    /**
     * The checkbox's isSelected flag is the only record of agreement, and onPayClick reads it.
     */
    private fun onToggleAgreement(view: View) {
        // 切换协议是否选择
        binding.ivAgreementCheckbox.isSelected = !binding.ivAgreementCheckbox.isSelected
    }

    private fun onCancelClick(view: View) {
        // 取消
        dismiss()
    }

    /**
     * 确认：
     *
     *  -   1、协议勾选，可直接调用支付，[binding.ivAgreementCheckbox.isSelected] == true
     *  -   2、协议未勾选，重新弹框让用户勾选，[binding.ivAgreementCheckbox.isSelected] == false
     */
    private fun onPayClick(
        goodsAdapter: ScoreProductAdapter, paymentAdapter: PaymentMethodAdapter, view: View
    ) {
        // Taps in quick succession are ignored so that onPay is not fired twice for one purchase.
        if (ClickUtils.isFastClick()) {
            return
        }
        val scoreGood = goodsAdapter.getSelectedItem()
        val payMethod = paymentAdapter.getSelectedItem()

        // The product is used without a null check, while a payment channel may be missing and is
        // checked here.
        if (payMethod == null) {
            ToastUtils.showToast(R.string.need_select_payment)
            return
        }
        // 协议选择，点击立即支付时
        if (binding.ivAgreementCheckbox.isSelected) {
            listener.onPay(scoreGood, payMethod)
        } else {
            listener.confirmPay({
                // Ticking the box here means later taps on confirm pay straight away instead of
                // asking again.
                binding.ivAgreementCheckbox.isSelected = true
                listener.onPay(scoreGood, payMethod)
                PayTracker.trackAgreedPay(scoreGood.getPrice(), payMethod.getChannelName())
            }, {
                PayTracker.trackDeclinedPay(scoreGood.getPrice(), payMethod.getChannelName())
            })
        }

        // This runs straight after confirmPay returns, so in the unticked branch it records false
        // even if the user later agrees.
        PayTracker.trackPay(scoreGood.getPrice(), payMethod.getChannelName(), binding.ivAgreementCheckbox.isSelected)
    }

    private fun onAgreementClick(view: View) {
        // 积分购买协议点击
        if (ClickUtils.isFastClick()) {
            return
        }
        // The agreement page is opened with ACTION_VIEW, so whichever app handles the URI shows it
        // outside the dialog.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://app.example/home/score-agreement.html")
        )
        context.startActivity(intent)
    }

    private fun initView() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setContentView(binding.root)
        // The root's parent is the sheet container, and a peek height equal to the screen height
        // makes the sheet open fully expanded.
        val behavior = BottomSheetBehavior.from(binding.root.parent as View)
        behavior.peekHeight = ScreenUtils.getScreenHeight()

        // 支付平台
        val paymentAdapter = PaymentMethodAdapter(platformList) { _ ->
        }
        // 充值项
        val goodsAdapter = ScoreProductAdapter(context, goodsList) {
            // 充值项点击，刷新下面的渠道列表
            listener.loadChannels(it) { channels ->
                if (channels != null) {
                    // 更新支付方式列表
                    paymentAdapter.updateChannels(channels)
                }
            }
            // The price is updated at once, without waiting for the channels.
            binding.tvConfirmPay.text = context.getString(R.string.confirm_pay, it.getPrice())
        }

        // The starting label uses the product the adapter has selected by default.
        binding.tvConfirmPay.text =
            context.getString(R.string.confirm_pay, goodsAdapter.getSelectedItem().getPrice())

        binding.rvGoods.adapter = goodsAdapter
        binding.rvGoods.layoutManager = GridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // In the three-column grid, items for which isFullItem is true fill the whole
                    // row, and all other items take one column.
                    return if (ScoreProductAdapter.isFullItem(position, goodsList)) 3 else 1
                }
            }
        }
        binding.rvGoods.addItemDecoration(
            ProductItemDecoration(
                3, DensityUtils.dp2px(10f), DensityUtils.dp2px(20f) * 2
            )
        )

        // 关闭点击改变动画
        (binding.rvPayMethod.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        (binding.rvGoods.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        binding.rvPayMethod.adapter = paymentAdapter

        binding.rlAgreement.setOnClickListener(::onToggleAgreement)
        binding.rlClose.setOnClickListener(::onCancelClick)
        binding.tvConfirmPay.setOnClickListener { onPayClick(goodsAdapter, paymentAdapter, it) }
        binding.tvAgreementHighlight.setOnClickListener(::onAgreementClick)

        // These flags let the window extend behind the navigation bar.
        window?.addFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    /**
     * loadChannels is called on each product tap, confirmPay only when the agreement is unticked,
     * and onPay with the selected product and channel.
     */
    interface PayBottomDialogListener {
        fun loadChannels(product: ScoreProductItem, callback: (List<PayChannelItem>?) -> Unit)

        /**
         * confirm:确认点击监听
         * cancel:取消点击监听
         */
        fun confirmPay(confirm: () -> Unit, cancel: () -> Unit)

        /**
         * 充值确认
         */
        fun onPay(product: ScoreProductItem, paymentChannel: PayChannelItem)

        fun onDismiss()
    }
}
