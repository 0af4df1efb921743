/*
 * Shows a bottom-anchored guide dialog that introduces a feature, at most once per feature key,
 * and only to a logged-in, non-guest user. The companion decides whether to show: tryShow checks
 * the process-wide flags, then shouldShow checks the persisted first-login time, the shown flags,
 * the login state and the privacy state. After that, show inflates and binds the layout, styles
 * the window, and writes the feature's shown flag. The companion fields are shared by every
 * instance. markFirstLogin must have run before any config with a positive pendingHours can pass.
 */
package com.baidu.dumate.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.baidu.dumate.R
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.store.SharedPrefsStore
import com.bumptech.glide.Glide
import java.util.concurrent.TimeUnit
import privacy.PrivacyState

/**
 * recordShown is false for suppressed shows, so those leave no persisted shown flag.
 */
class FeatureGuideDialog private constructor(
    private val activity: Activity,
    private val config: FeatureGuideConfig,
    private val recordShown: Boolean
) : Dialog(activity, R.style.DialogStyle) {

    /**
     * Registered in show and removed in dismiss, so a dialog left open is dismissed when its
     * activity's lifecycle reaches destroy.
     */
    private val destroyObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismiss()
        }
    }

    companion object {
        // Set once a guide has been shown normally; blocks further guides in this process.
        @Volatile
        private var sGuideActive = false

        // When set, a guide is shown without the usual checks and is not recorded as shown.
        @Volatile
        private var sGuideSuppressed = false

        /**
         * Holds the dialog now on screen, so tryShow refuses to stack a second one; both the
         * dismiss listener and dismiss clear it.
         */
        private var sCurrentDialog: FeatureGuideDialog? = null

        /**
         * The file library guide has no close button and uses the default action label, so the
         * action button, back or an outside tap dismiss it.
         */
        fun buildFileLibraryConfig(
            onAction: (() -> Unit)? = null,
            pendingHours: Long = 24L
        ): FeatureGuideConfig {
            return FeatureGuideConfig(
                featureKey = "file_library",
                headerImageRes = R.drawable.bg_guide_file_library,
                titleRes = R.string.feature_guide_file_library_title,
                descRes = R.string.feature_guide_file_library_desc,
                onAction = onAction,
                showClose = false,
                pendingHours = pendingHours
            )
        }

        fun setSuppressed(suppressed: Boolean) {
            sGuideSuppressed = suppressed
        }

        fun isSuppressed(): Boolean = sGuideSuppressed

        /**
         * For example, "file_library" maps to "feature_guide_shown_file_library" in the
         * "app_user_logic" store.
         */
        fun shownKey(featureKey: String): String {
            return "feature_guide_shown_" + featureKey
        }

        /**
         * Returns 0 when no first login was recorded; the elvis also maps a null from the store to
         * 0.
         */
        fun getFirstLoginMillis(): Long {
            return SharedPrefsStore.getInstance().getLong(
                "app_user_logic",
                "feature_guide_first_login_ms",
                0L
            ) ?: 0L
        }

        fun isFeatureShown(featureKey: String): Boolean {
            return SharedPrefsStore.getInstance().decodeBoolean(
                "app_user_logic",
                shownKey(featureKey),
                false
            )
        }

        fun canShowOnActivity(activity: Activity): Boolean {
            if (activity.isFinishing) {
                return false
            }
            return !activity.isDestroyed
        }

        /**
         * Each check returns false on its own, so every one must pass; an empty featureKey never
         * shows.
         */
        fun shouldShow(config: FeatureGuideConfig): Boolean {
            if (TextUtils.isEmpty(config.featureKey)) {
                return false
            }
            if (!PrivacyState.hasUsedBefore()) {
                return false
            }
            val loginManager = LoginManager
            if (!loginManager.isLoggedIn() || loginManager.isGuest) {
                return false
            }
            if (isFeatureShown(config.featureKey)) {
                return false
            }
            // Lets guides be chained: this one waits until the required feature's guide has been
            // recorded as shown.
            config.requireShownFeatureKey?.let { requiredKey ->
                if (!isFeatureShown(requiredKey)) {
                    return false
                }
            }

            // With pendingHours 24 and a first login at time T, now = T+23h fails and T+25h
            // passes; a zero or negative value skips the wait and the first-login requirement, and
            // a clock earlier than the stored time fails.
            val pendingHours = config.pendingHours
            if (pendingHours > 0) {
                val firstLoginMillis = getFirstLoginMillis()
                if (firstLoginMillis <= 0L) {
                    return false
                }
                val now = System.currentTimeMillis()
                if (now < firstLoginMillis) {
                    return false
                }
                if (now - firstLoginMillis < TimeUnit.HOURS.toMillis(pendingHours)) {
                    return false
                }
            }
            return true
        }

        fun markFeatureShown(featureKey: String) {
            if (TextUtils.isEmpty(featureKey)) {
                return
            }
            SharedPrefsStore.getInstance().encode(
                "app_user_logic",
                shownKey(featureKey),
                true
            )
        }

        /**
         * Writes only when no timestamp exists, so repeated logins keep the earliest time.
         */
        fun markFirstLogin() {
            if (getFirstLoginMillis() > 0L) {
                return
            }
            SharedPrefsStore.getInstance().encode(
                "app_user_logic",
                "feature_guide_first_login_ms",
                System.currentTimeMillis()
            )
        }

        /**
         * Also ends suppression, but it leaves sGuideActive as it is.
         */
        fun clearFeatureShown(featureKey: String) {
            if (TextUtils.isEmpty(featureKey)) {
                return
            }
            SharedPrefsStore.getInstance().remove(
                "app_user_logic",
                shownKey(featureKey)
            )
            sGuideSuppressed = false
        }

        /**
         * A suppressed show skips sGuideActive and shouldShow, but it still needs a live activity
         * and no dialog already showing.
         */
        fun tryShow(
            activity: Activity,
            config: FeatureGuideConfig
        ): Boolean {
            val suppressed = isSuppressed()
            if (!suppressed) {
                if (sGuideActive || !shouldShow(config)) {
                    return false
                }
            }
            if (!canShowOnActivity(activity)) {
                return false
            }
            val existing = sCurrentDialog
            if (existing != null && existing.isShowing) {
                return false
            }
            val dialog = FeatureGuideDialog(activity, config, !suppressed)
            sCurrentDialog = dialog
            // Clears the static reference however the dialog closes, including cancel by back or
            // by an outside tap.
            dialog.setOnDismissListener { sCurrentDialog = null }
            dialog.show()
            // Set only after a normal show, and never reset in this code, so every later
            // non-suppressed tryShow in the process returns false.
            if (!suppressed) {
                sGuideActive = true
            }
            return true
        }
    }

    /**
     * The defaults describe the automation guide; a null actionRes hides the action button, and
     * headerImageUrl overrides headerImageRes.
     */
    data class FeatureGuideConfig(
        val featureKey: String,
        @DrawableRes val headerImageRes: Int = R.drawable.bg_guide_auto,
        val headerImageUrl: String? = null,
        @StringRes val titleRes: Int = R.string.feature_guide_automation_title,
        @StringRes val descRes: Int = R.string.feature_guide_automation_desc,
        @StringRes val actionRes: Int? = R.string.feature_guide_default_action,
        val onAction: (() -> Unit)? = null,
        val onClose: (() -> Unit)? = null,
        val showClose: Boolean = true,
        val pendingHours: Long = 24L,
        val requireShownFeatureKey: String? = null
    )

    private fun bindContent() {
        val headerImage = findViewById<ImageView>(R.id.ivFeatureGuideHeader)
        /**
         * A URL header loads through Glide with the placeholder shown while loading and on
         * failure; otherwise the drawable resource is used.
         */
        if (!TextUtils.isEmpty(config.headerImageUrl)) {
            Glide.with(activity)
                .load(config.headerImageUrl)
                .placeholder(R.drawable.bg_guide_header_placeholder)
                .error(R.drawable.bg_guide_header_placeholder)
                .into(headerImage)
        } else {
            headerImage.setImageResource(config.headerImageRes)
        }
        findViewById<TextView>(R.id.tvFeatureGuideTitle).setText(config.titleRes)
        val descText = findViewById<TextView>(R.id.tvFeatureGuideDesc)
        descText.setText(config.descRes)

        val actionBtn = findViewById<TextView>(R.id.btnFeatureGuideAction)
        val actionRes = config.actionRes
        /**
         * With no action button, the description's bottom margin is set to 20dp, but only if its
         * layout params carry margins.
         */
        if (actionRes == null) {
            actionBtn.visibility = View.GONE
            val params = descText.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                params.bottomMargin = dpToPx(20)
                descText.layoutParams = params
            }
        } else {
            actionBtn.setText(actionRes)
            // Runs the callback before dismissing; cancelling by back or an outside tap dismisses
            // without calling onAction or onClose.
            actionBtn.setOnClickListener {
                config.onAction?.invoke()
                dismiss()
            }
        }

        val closeBtn = findViewById<View>(R.id.btnFeatureGuideClose)
        closeBtn.visibility = if (config.showClose) View.VISIBLE else View.GONE
        closeBtn.setOnClickListener {
            config.onClose?.invoke()
            dismiss()
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Transparent background and zero decor padding let the layout define the visible shape; it is
     * dimmed to 70%, centred at the bottom and lifted 10dp.
     */
    private fun applyWindowStyle() {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
            setDimAmount(0.7f)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            attributes = attributes?.apply {
                y = dpToPx(10)
            }
        }
    }

    /**
     * Called from show only after super.show(), with the width from computeWidth and a height that
     * wraps the content.
     */
    private fun applyWindowLayout() {
        window?.setLayout(computeWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The preferred width is 370dp, capped at the screen width minus 12dp. For example, at density
     * 3 on a 1080px screen, 1110 is capped to 1044.
     */
    private fun computeWidth(): Int {
        val preferred = dpToPx(370)
        val maxWidth = activity.resources.displayMetrics.widthPixels - dpToPx(12)
        return preferred.coerceAtMost(maxWidth)
    }

    /**
     * toInt truncates, so fractional pixel values round toward zero.
     */
    private fun dpToPx(value: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            activity.resources.displayMetrics
        ).toInt()
    }

    /**
     * The content must be set and bound before the window is styled and shown. The shown flag is
     * written as soon as the dialog appears, not when the user acts on it.
     */
    override fun show() {
        setContentView(R.layout.dialog_feature_guide)
        bindContent()
        applyWindowStyle()
        super.show()
        applyWindowLayout()
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(destroyObserver)
        if (recordShown) {
            markFeatureShown(config.featureKey)
        }
    }

    /**
     * The static reference is cleared only if it still points to this dialog, and any exception
     * thrown by super.dismiss is swallowed.
     */
    override fun dismiss() {
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(destroyObserver)
        if (sCurrentDialog === this) {
            sCurrentDialog = null
        }
        runCatching { super.dismiss() }
    }
}
