/*
 * Shows a banner with a message, an action button, an icon and a close icon, styled by scene. show
 * stores the scene, user type and request id, applies the style, makes the banner visible and
 * reports one exposure for each visible period; hide resets this, so the next show reports again.
 * Button and close clicks report through UbcLogger with the values from the latest show, then call
 * their callbacks.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.dumate.R
import com.baidu.ubc.UbcLogger

class DuMateUpgradeBanner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val HIDDEN_VISIBILITY = View.GONE
    }

    private val mBackgroundView: View
    private val mMessage: TextView
    private val mButton: TextView
    private val mIcon: ImageView
    private val mClose: ImageView
    /**
     * Captured once in init from the layout; applyStyle puts these values back for any scene other
     * than the two low-points ones.
     */
    private val mDefaultButtonText: CharSequence
    private val mDefaultMaxWidth: Int
    private val mDefaultMaxLines: Int
    private val mDefaultEllipsize: TextUtils.TruncateAt?
    private val mDefaultLineSpacing: Float
    private val mDefaultTypeface: Typeface?
    private val mDefaultButtonTypeface: Typeface?

    var onUpgradeClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    var onVisibilityChanged: ((Boolean) -> Unit)? = null

    var currentScene: String? = null
        private set
    var currentUserType: String? = null
        private set
    private var mCurrentRequestId: Long? = null
    private var mCurrentAutoShow: Boolean = false
    /**
     * True from the exposure report until the next hide, so repeated show calls while visible do
     * not report again.
     */
    private var mExposureLogged: Boolean = false
    private var mButtonText: String? = null

    init {
        // Inflated unattached, so the layout root itself is returned and kept for applyStyle's
        // background and padding; findViewById finds the children only after addView places that
        // root under this view.
        mBackgroundView =
                LayoutInflater.from(context).inflate(R.layout.view_upgrade_banner, this, false)
        addView(mBackgroundView)

        mMessage = findViewById(R.id.tvUpgradeBannerText)
        mButton = findViewById(R.id.btnUpgradeBanner)
        mIcon = findViewById(R.id.ivUpgradeBannerIcon)
        mClose = findViewById(R.id.ivUpgradeBannerClose)

        mDefaultButtonText = mButton.text ?: ""
        mDefaultMaxWidth = mMessage.maxWidth
        mDefaultMaxLines = mMessage.maxLines
        mDefaultEllipsize = mMessage.ellipsize
        mDefaultLineSpacing = mMessage.lineSpacingExtra
        mDefaultTypeface = mMessage.typeface
        mDefaultButtonTypeface = mButton.typeface

        mButton.setOnClickListener {
            // Falls back to the live button text when show has not run yet.
            val btnText = mButtonText ?: mButton.text?.toString()
            UbcLogger.instance.reportPointsButton(currentScene, currentUserType, mCurrentRequestId, btnText)
            onUpgradeClick?.invoke()
        }
        mClose.setOnClickListener {
            UbcLogger.instance.reportPointsLowClose(currentUserType, mCurrentRequestId)
            // Hides before onCloseClick runs, so the callback sees the banner gone and
            // onVisibilityChanged(false) has already fired.
            hide()
            onCloseClick?.invoke()
        }

        visibility = HIDDEN_VISIBILITY
    }

    fun show(
            message: CharSequence,
            scene: String?,
            userType: String?,
            requestId: Long?,
            autoShow: Boolean,
            buttonText: CharSequence?
    ) {
        mMessage.text = message
        // A null buttonText restores the layout's own label, so a label from an earlier show does
        // not carry over.
        mButton.text = buttonText ?: mDefaultButtonText
        currentScene = scene
        currentUserType = userType
        mCurrentRequestId = requestId
        mCurrentAutoShow = autoShow
        mButtonText = mButton.text?.toString()
        applyStyle(scene)

        // Only these two scene strings show the close icon; null or any other scene hides it,
        // matching the branch taken in applyStyle.
        val isLowPoints = scene == "points_low" || scene == "points_exhausted"
        mClose.visibility = if (isLowPoints) View.VISIBLE else View.GONE

        // Read before forcing VISIBLE: a first show reports and notifies true, a second show while
        // visible only replaces the content, and a show after hide reports again.
        val wasVisible = visibility == View.VISIBLE
        visibility = View.VISIBLE
        if (!wasVisible && !mExposureLogged) {
            mExposureLogged = true
            UbcLogger.instance.reportPointsShow(scene, userType, requestId, autoShow)
        }
        if (!wasVisible) {
            onVisibilityChanged?.invoke(true)
        }
    }

    fun hide() {
        val wasVisible = visibility == View.VISIBLE
        visibility = HIDDEN_VISIBILITY
        // Cleared even when the banner is already hidden, so the next show always counts as a new
        // exposure.
        mExposureLogged = false
        if (wasVisible) {
            onVisibilityChanged?.invoke(false)
        }
    }

    /**
     * Both branches set the same properties, so switching scenes fully replaces the previous look
     * and never mixes the two.
     */
    private fun applyStyle(scene: String?) {
        val isLowPoints = scene == "points_low" || scene == "points_exhausted"
        if (isLowPoints) {
            mBackgroundView.setBackgroundResource(R.drawable.bg_upgrade_banner_low)
            mButton.setBackgroundResource(R.drawable.bg_expired_tier_open_button)
            mIcon.setImageResource(R.drawable.ic_orange_sand_glass)
            // 低积分/耗尽状态使用中等字重
            mMessage.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            mButton.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            mMessage.setLineSpacing(dpToPx(3f), 1.0f)
            // At density 2.75 this is 528 px; with maxLines 2 and an END ellipsis, longer text is
            // cut with an ellipsis on the second line.
            mMessage.maxWidth = dpToPx(192)
            mMessage.maxLines = 2
            mMessage.ellipsize = TextUtils.TruncateAt.END
            val pad = dpToPx(16)
            val padV = dpToPx(13)
            mBackgroundView.setPadding(pad, padV, pad, padV)
        } else {
            mBackgroundView.setBackgroundResource(R.drawable.bg_upgrade_banner)
            mButton.setBackgroundResource(R.drawable.bg_upgrade_banner_button)
            mIcon.setImageResource(R.drawable.ic_upgrade_banner_info)
            mMessage.typeface = mDefaultTypeface
            mButton.typeface = mDefaultButtonTypeface
            mMessage.setLineSpacing(mDefaultLineSpacing, 1.0f)
            mMessage.maxWidth = mDefaultMaxWidth
            mMessage.maxLines = mDefaultMaxLines
            mMessage.ellipsize = mDefaultEllipsize
            val basePadding = dpToPx(12)
            mBackgroundView.setPadding(basePadding, basePadding, basePadding, basePadding)
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5f, while the Float overload below keeps fractions
     * for line spacing; a Float argument such as 3f selects that one.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    private fun dpToPx(dp: Float): Float {
        val density = resources.displayMetrics.density
        return dp * density
    }
}
