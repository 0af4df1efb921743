/*
 * Handles the "input" bridge namespace for the web page: "set" passes the text to onSetText,
 * "showInput" makes the container visible and may raise the soft keyboard, and "hideInput" drops
 * the keyboard and focus and may also hide the container. Each known method resolves the JS
 * callback first and only then runs the optional onShowInput or onHideInput notification. Any
 * other method name gets a failure result rather than an exception. Both keyboard helpers go
 * through the Activity's InputMethodManager and target focusView.
 */
package com.baidu.dumate.bridge

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.baidu.tzeditor.base.utils.AppLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * JS 端输入面板控制时对应的原生插件。
 *
 * 该插件通过回调处理唤起/隐藏输入框的联动 UI 操作。
 *
 * @param activity 所属 Activity，用于管理软键盘。
 * @param containerView 输入框容器，唤起输入面板时更改其可见性。
 * @param focusView 接收焦点的视图，用于唤起原生键盘的目标 View。
 * @param onSetText 设置输入文字的回调。
 * @param onShowInput 输入框唤起时通知外层更改其他 UI 状态的可选回调。
 * @param onHideInput 输入框关闭时通知外层更改其他 UI 状态的可选回调。
 * @param shouldShowKeyboard 由外层决定进入 show 动作后是否应主动拉起软件键盘。
 */
class InputPlugin(
    private val activity: Activity,
    private val containerView: View,
    private val focusView: View,
    private val onSetText: (String) -> Unit,
    private val onShowInput: (() -> Unit)? = null,
    private val onHideInput: (() -> Unit)? = null,
    private val shouldShowKeyboard: (() -> Boolean)? = null
) : BridgePlugin {

    override val name: String
        get() = "input"

    @Throws(JSONException::class)
    override fun handle(method: String, params: JSONObject, callbackId: String, bridge: WebBridge) {
        AppLogger.log("DuMateBridge", "InputPlugin handle: method=$method, params=$params")
        when (method) {
            "set" -> {
                val text = params.optString("text", "")
                AppLogger.log("DuMateBridge", "InputPlugin set: text=$text")
                onSetText(text)
                bridge.resolveSuccess(callbackId)
            }
            "showInput" -> {
                // 先让输入区可见，再异步拉起系统键盘。
                containerView.visibility = View.VISIBLE
                // The page must pass showKeyboard=true, and the outer gate must not return false;
                // a missing gate counts as allowed. For example, true with no gate gives true, and
                // true with a gate returning false gives false.
                val shouldShowSystemKeyboard = params.optBoolean("showKeyboard", false) &&
                    shouldShowKeyboard?.invoke() != false
                if (shouldShowSystemKeyboard) {
                    focusView.requestFocus()
                    // Posting defers showSoftInput to a later pass of the view's message queue,
                    // after the focus request and the visibility change above have been applied.
                    focusView.post {
                        showKeyboard()
                    }
                }
                bridge.resolveSuccess(callbackId)
                onShowInput?.invoke()
            }
            "hideInput" -> {
                // When keyboardOnly is missing it defaults to true, so by default only the
                // keyboard is dismissed and the input container stays on screen.
                val keyboardOnly = params.optBoolean("keyboardOnly", true)
                // The window token comes from focusView, so this happens before focus is cleared.
                hideKeyboard()
                // keyboardOnly 为 false 时连同输入区一起隐藏。
                focusView.clearFocus()
                if (!keyboardOnly) {
                    containerView.visibility = View.GONE
                }
                bridge.resolveSuccess(callbackId)
                onHideInput?.invoke()
            }
            else -> {
                // An unknown method is reported through sendCallback with success=false and the
                // method name in the error text.
                bridge.sendCallback(callbackId, JSONObject()
                    .put("success", false)
                    .put("error", "unknown method: $method"))
            }
        }
    }

    private fun showKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focusView.windowToken, 0)
    }
}
