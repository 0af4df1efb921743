/*
 * Shows a bottom-anchored dialog that hosts a Compose picker for a model tier. show builds the
 * Dialog and a ComposeView tied to the activity's owners, then hands the host composable callbacks
 * that dismiss the dialog or send the user to login or payment. The host keeps the shown tier, the
 * membership flag and an awaitUpgrade flag. Picking a high tier without login or membership stores
 * an override and leaves the app. On the next ON_RESUME, membership is fetched again, and a paid
 * member gets the override applied and the dialog dismissed.
 */
package com.baidu.dumate.module.modeltier

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.baidu.dumate.R
import com.baidu.dumate.activity.DuMateWebActivity
import com.baidu.dumate.conversation.util.PointsQuotaManager
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.request.RequestUrls
import com.baidu.dumate.store.UserLogicPrefs
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch

/**
 * Compose 实现的模型档位选择弹层。
 */
object ModelTierPickerDialog {

    /**
     * 弹出浮层。
     *
     * @param activity 当前 Activity
     * @param sessionKey 会话 key
     * @param onDismiss 弹层关闭时的回调
     */
    fun show(activity: Activity, sessionKey: String, onDismiss: () -> Unit): Dialog {
        val dialog = Dialog(activity)
        val hostView = ComposeView(activity).apply {
            // Disposal follows the view's detachment from the dialog's window on dismissal.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )
            // Compose finds these owners by walking the view tree. The Dialog window's views are
            // not under the activity's, so they are set here. Each cast throws ClassCastException
            // if the activity does not implement that interface.
            setViewTreeLifecycleOwner(activity as androidx.lifecycle.LifecycleOwner)
            setViewTreeViewModelStoreOwner(activity as androidx.lifecycle.ViewModelStoreOwner)
            setViewTreeSavedStateRegistryOwner(
                activity as androidx.savedstate.SavedStateRegistryOwner
            )
        }

        // Selecting and closing both dismiss the dialog. Login and payment leave it open, so the
        // resume check in the host can still run.
        hostView.setContent {
            ModelTierPickerHost(
                owner = activity as androidx.lifecycle.LifecycleOwner,
                sessionKey = sessionKey,
                onSelected = { dialog.dismiss() },
                onClose = { dialog.dismiss() },
                onRequireLogin = {
                    LoginManager.instance.startLogin(activity, "", "model_tier_picker", null)
                },
                onJumpToPay = { jumpUrl ->
                    DuMateWebActivity.start(activity, jumpUrl, "", false)
                }
            )
        }

        dialog.setContentView(hostView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.apply {
            // A transparent window background lets only the composable's own drawing show.
            // Together with BOTTOM gravity and full width, this gives a bottom sheet.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.7f)
            setWindowAnimations(R.style.CustomBottomDialogAnimator)
        }
        // Runs for every dismissal path: selection, close, a touch outside the sheet or back.
        dialog.setOnDismissListener { onDismiss() }
        dialog.show()
        return dialog
    }

    @Composable
    private fun ModelTierPickerHost(
        owner: androidx.lifecycle.LifecycleOwner,
        sessionKey: String,
        onSelected: () -> Unit,
        onClose: () -> Unit,
        onRequireLogin: () -> Unit,
        onJumpToPay: (String) -> Unit
    ) {
        val scope = rememberCoroutineScope()
        // Seeded from the cached membership state, so the first frame shows without waiting for
        // the network.
        var isMember by remember { mutableStateOf(PointsQuotaManager.isPaidMember()) }
        // Non-members start on STANDARD, whatever tier is stored for the session.
        var selected by remember {
            mutableStateOf(
                if (isMember) ModelTierController.getTier(sessionKey)
                else ModelTier.STANDARD
            )
        }
        // 用户主动选择过档位后，会员查询较晚返回时不再覆盖已选档位
        val userSelectedTier = remember { mutableStateOf(false) }
        // Set only before leaving for login or payment. It tells the resume observer that a
        // membership recheck is pending.
        var awaitUpgrade by remember { mutableStateOf(false) }

        // Keyed on sessionKey, so it reruns if the key changes. A failed fetch is caught by
        // runCatching, and the cached values stay as they are.
        LaunchedEffect(sessionKey) {
            runCatching { PointsQuotaManager.fetchMembershipLevel() }
                .onSuccess {
                    isMember = PointsQuotaManager.isPaidMember()
                    if (userSelectedTier.value) return@onSuccess
                    selected = if (isMember) ModelTierController.getTier(sessionKey)
                    else ModelTier.STANDARD
                }
        }

        DisposableEffect(owner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
                // Cleared before the fetch starts, so each trip away triggers at most one refresh,
                // even if more resumes follow.
                if (!awaitUpgrade) return@LifecycleEventObserver
                awaitUpgrade = false
                scope.launch {
                    runCatching { PointsQuotaManager.fetchMembershipLevel() }
                        .onSuccess {
                            isMember = PointsQuotaManager.isPaidMember()
                            // The dialog closes only once membership is confirmed, applying the
                            // tier tapped before leaving; otherwise it stays open showing the
                            // current selection.
                            if (isMember) {
                                ModelTierController.consumeOverride(sessionKey)
                                onSelected()
                            }
                        }
                }
            }
            // Registered on the activity lifecycle and removed when the composable leaves
            // composition. This keeps the observer from outliving the dialog.
            owner.lifecycle.addObserver(observer)
            onDispose { owner.lifecycle.removeObserver(observer) }
        }

        // Read again on every recomposition of the host.
        val isUltraLimitedFree =
            UserLogicPrefs.isQueryModeChoiceUltraLimitedFree()

        // Example: a logged-out user taps TURBO. isHighTier is true, so the first branch stores
        // the override and starts login. Back in the app, ON_RESUME refetches membership and
        // dismisses only if the user is now paid. A logged-in member tapping ULTRA, or anyone
        // tapping a non-high tier, takes the else branch.
        ModelTierPickerContent(
            current = selected,
            ultraLimitedFree = isUltraLimitedFree,
            onSelect = { tier ->
                val isHighTier = tier == ModelTier.ULTRA || tier == ModelTier.TURBO
                DumateUbcManager.instance.reportModeChooseListMode(tier.ubcName)
                userSelectedTier.value = true

                when {
                    // 未登录 → 拉起登录
                    isHighTier && !LoginManager.instance.isLoggedIn() -> {
                        // Like the payment path, the requested tier is stored as an override.
                        ModelTierController.putOverride(sessionKey, tier)
                        awaitUpgrade = true
                        onRequireLogin()
                    }
                    // 未付费 → H5 支付
                    !isMember && isHighTier -> {
                        ModelTierController.putOverride(sessionKey, tier)
                        awaitUpgrade = true
                        // The payment page URL carries an entrance value derived from the tapped
                        // tier.
                        val baseUrl = RequestUrls.proUpgradeUrl()
                        val jumpUrl = PointsQuotaManager.appendUpperEntrance(
                            baseUrl,
                            PointsQuotaManager.upperEntranceForTier(tier)
                        )
                        onJumpToPay(jumpUrl)
                    }
                    else -> {
                        // Drops any pending override before saving the tier, so a stale override
                        // from an earlier trip cannot replace this choice.
                        ModelTierController.clearOverride(sessionKey)
                        ModelTierController.setTier(sessionKey, tier)
                        selected = tier
                        onSelected()
                    }
                }
            },
            onClose = onClose
        )
    }
}
