/*
 * Renders the enterprise password screen in one of two modes and sends the new password through
 * EnterpriseLoginApi. DumateEnterpriseResetPasswordScreen picks the content: CHANGE asks for the
 * old, new and confirm passwords, while FORCE_RESET asks only for new and confirm and sends the
 * sessionId it was given. Each content keeps its field text, visibility toggles and an isLoading
 * flag in remembered state, and drops non-ASCII characters as they are typed. On submit it calls a
 * submit function that first checks the input through validatePasswordInput, then turns loading on
 * and calls the API in a coroutine from the composable's remembered scope. Failures are shown as
 * toasts.
 */
package com.baidu.dumate.login.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.login.enterprise.EnterpriseLoginApi
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

private val ScreenBackground = Color(0xFFFFFFFF)       // 页面背景
private val ResetHintColor = Color(0xFF009468)         // 重置密码副文案
private val RuleHintColor = Color(0xFF818999)          // 密码规则提示

@Composable
fun DumateEnterpriseResetPasswordScreen(
    mode: ResetPasswordMode,
    sessionId: String,
    onBack: () -> Unit,
    onSuccess: (jwt: String) -> Unit
) {
    // The status bar and keyboard insets are applied to the whole column, so the content moves
    // above the soft keyboard instead of sitting under it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ScreenBackground)
            .statusBarsPadding()
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only CHANGE mode gets a title; FORCE_RESET passes null and shows its own lock heading
        // inside ForceResetPasswordContent instead.
        EnterpriseTopBar(
            title = if (mode == ResetPasswordMode.CHANGE) stringResource(R.string.enterprise_change_password_title) else null,
            onBack = onBack
        )
        when (mode) {
            ResetPasswordMode.FORCE_RESET -> ForceResetPasswordContent(sessionId = sessionId, onSuccess = onSuccess)
            // The change-password path produces no value, so the caller's onSuccess receives an
            // empty string in CHANGE mode.
            ResetPasswordMode.CHANGE -> ChangePasswordContent(onSuccess = { onSuccess("") })
        }
    }
}

@Composable
private fun PasswordRuleHint() {
    Text(
        text = stringResource(R.string.enterprise_password_rule_hint),
        modifier = Modifier.fillMaxWidth(),
        color = RuleHintColor,
        fontSize = 13.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun PasswordToggleIcon(visible: Boolean, onToggle: () -> Unit) {
    // contentDescription is null, so accessibility services get no label for this toggle.
    Image(
        painter = painterResource(if (visible) R.drawable.icon_login_password_show else R.drawable.icon_login_password_hide),
        contentDescription = null,
        modifier = Modifier
            .padding(start = 8.dp)
            .size(20.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onToggle
            )
    )
}

/**
 * Pulls a readable message out of an exception text such as "http 400: {\"message\":\"too
 * weak\"}", which gives "too weak". The text after the first ": " is parsed as JSON, or the whole
 * string if there is no ": ". The top-level "message" is used first, then "error.message". It
 * returns null for null or blank input, for a body that is not JSON, or when both fields are
 * missing or blank.
 */
private fun extractServerMessage(rawMessage: String?): String? {
    if (rawMessage.isNullOrBlank()) return null
    val body = rawMessage.substringAfter(": ", rawMessage)
    return runCatching {
        val json = JSONObject(body)
        json.optString("message").takeIf { it.isNotBlank() }
            ?: json.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() }
    }.getOrNull()
}

/**
 * Symbols count toward the length but are not a character kind. For example, "abcdefg1" has 8
 * characters and two kinds (lower and digit), so it passes. "abcdefgh" has only one kind, and
 * "Ab1" is too short, so both fail.
 */
private fun isPasswordStrong(password: String): Boolean {
    // 至少需 2 类字符（大写 / 小写 / 数字），总长 >= 8
    if (password.length < 8) return false
    val hasUpper = password.any { it.isUpperCase() }
    val hasLower = password.any { it.isLowerCase() }
    val hasDigit = password.any { it.isDigit() }
    val kinds = listOf(hasUpper, hasLower, hasDigit).count { it }
    return kinds >= 2
}

/**
 * The checks run in a fixed order and only the first failure is toasted. A mismatch is reported
 * before weakness, and weakness before reuse of the old password. Passing no oldPassword skips the
 * last check, which the forced-reset path relies on.
 */
private fun validatePasswordInput(
    context: android.content.Context,
    newPassword: String,
    confirmPassword: String,
    oldPassword: String? = null
): Boolean {
    if (newPassword != confirmPassword) {
        ToastUtils.show(context.getString(R.string.enterprise_password_mismatch))
        return false
    }
    if (!isPasswordStrong(newPassword)) {
        ToastUtils.show(context.getString(R.string.enterprise_password_rule_hint))
        return false
    }
    // The comparison is exact. "Abcdefg1" against "abcdefg1" differs in case, so it passes this
    // check.
    if (oldPassword != null && newPassword == oldPassword) {
        ToastUtils.show(context.getString(R.string.enterprise_password_same_as_current))
        return false
    }
    return true
}

@Composable
private fun ChangePasswordContent(onSuccess: () -> Unit) {
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var oldPasswordVisible by remember { mutableStateOf(false) }
    var newPasswordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }
    // isLoading disables submission while a request is in flight. It is set only through the
    // onLoading callback passed to the submit function.
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // With the Unit key this reports once each time the content enters the composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        DumateUbcManager.instance.reportChangePasswordPopup()
    }

    // The value is recomputed on every recomposition. A field holding only spaces counts as empty,
    // so the button stays disabled even though spaces pass the ASCII filter.
    val canSubmit = oldPassword.isNotBlank() && newPassword.isNotBlank() && confirmPassword.isNotBlank() && !isLoading

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(Modifier.height(32.dp))

        // Non-ASCII characters are dropped on each edit, so typing or pasting "abc中1" stores
        // "abc1".
        EnterpriseInputField(
            value = oldPassword,
            // 仅保留 ASCII 字符
            onValueChange = { oldPassword = it.filter { ch -> ch.code < 0x80 } },
            placeholder = stringResource(R.string.enterprise_password_placeholder),
            label = stringResource(R.string.enterprise_old_password_label),
            visualTransformation = if (oldPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            onClear = { oldPassword = "" },
            trailingContent = { PasswordToggleIcon(oldPasswordVisible) { oldPasswordVisible = !oldPasswordVisible } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            backgroundColor = InputFieldBackground
        )
        Spacer(Modifier.height(16.dp))

        EnterpriseInputField(
            value = newPassword,
            onValueChange = { newPassword = it.filter { ch -> ch.code < 0x80 } },
            placeholder = stringResource(R.string.enterprise_password_placeholder),
            label = stringResource(R.string.enterprise_new_password_label),
            visualTransformation = if (newPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            onClear = { newPassword = "" },
            trailingContent = { PasswordToggleIcon(newPasswordVisible) { newPasswordVisible = !newPasswordVisible } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            backgroundColor = InputFieldBackground
        )
        Spacer(Modifier.height(16.dp))

        EnterpriseInputField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it.filter { ch -> ch.code < 0x80 } },
            placeholder = stringResource(R.string.enterprise_confirm_password_placeholder),
            label = stringResource(R.string.enterprise_confirm_password_label),
            visualTransformation = if (confirmPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            onClear = { confirmPassword = "" },
            trailingContent = { PasswordToggleIcon(confirmPasswordVisible) { confirmPasswordVisible = !confirmPasswordVisible } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                if (canSubmit) submitChangePasswordRaw(scope, context, oldPassword, newPassword, confirmPassword, { isLoading = it }, onSuccess)
            }),
            backgroundColor = InputFieldBackground
        )
        Spacer(Modifier.height(20.dp))

        PasswordRuleHint()
        Spacer(Modifier.height(32.dp))

        EnterprisePrimaryButton(
            label = stringResource(R.string.enterprise_reset_password_confirm),
            enabled = canSubmit,
            loading = isLoading,
            onClick = {
                DumateUbcManager.instance.reportSaveNewPassword()
                submitChangePasswordRaw(scope, context, oldPassword, newPassword, confirmPassword, { isLoading = it }, onSuccess)
            }
        )
        Spacer(Modifier.height(16.dp))
        ContactAdminHint()
    }
}

/**
 * Validation runs synchronously on the caller. Loading is turned on only after validation passes,
 * so a rejected input never shows a spinner. Loading is cleared in both branches before the toast
 * or onSuccess.
 */
private fun submitChangePasswordRaw(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    oldPassword: String,
    newPassword: String,
    confirmPassword: String,
    onLoading: (Boolean) -> Unit,
    onSuccess: () -> Unit
) {
    if (!validatePasswordInput(context, newPassword, confirmPassword, oldPassword)) return
    onLoading(true)
    scope.launch {
        try {
            // A new API instance is created for each call. The old and new passwords are sent as
            // they are, without the confirm value.
            EnterpriseLoginApi().resetPassword(oldPassword, newPassword)
            onLoading(false)
            ToastUtils.show(context.getString(R.string.enterprise_change_password_success))
            onSuccess()
        } catch (e: Exception) {
            onLoading(false)
            AppLogger.log("ChangePassword", "changePassword failed: ${e.message}")
            // The server's own message is shown when extractServerMessage can read one; otherwise
            // the generic network error text is used.
            val displayMsg = extractServerMessage(e.message) ?: context.getString(R.string.enterprise_login_network_error)
            ToastUtils.show(displayMsg)
        }
    }
}

/** 强制重置密码：需要 session_id */
private fun submitForceResetPasswordRaw(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    sessionId: String,
    newPassword: String,
    confirmPassword: String,
    onLoading: (Boolean) -> Unit,
    onSuccess: (jwt: String) -> Unit
) {
    // No old password is passed here, so reuse of the current password is not checked locally. A
    // 400 response from the server is reported with that message instead.
    if (!validatePasswordInput(context, newPassword, confirmPassword)) return
    onLoading(true)
    scope.launch {
        try {
            val resp = EnterpriseLoginApi().forceResetPassword(sessionId, newPassword)
            // A null redirectUrl in the response is passed on as an empty string.
            onSuccess(resp.redirectUrl ?: "")
        } catch (e: Exception) {
            AppLogger.log("ForceResetPW", "forceResetPassword failed: ${e.message}")
            // 错误信息形如 "http <状态码>: ..."
            val statusCode = e.message?.takeIf { it.startsWith("http ") }
                ?.substringAfter("http ")?.substringBefore(":")?.trim()?.toIntOrNull()
            // Only 400 and 404 have their own texts. Any other code, or no code, shows the raw
            // exception message, which is not passed through extractServerMessage. The network
            // error text is used only when the message is null.
            val msg = when (statusCode) {
                400 -> context.getString(R.string.enterprise_password_same_as_current)
                404 -> context.getString(R.string.enterprise_login_session_error)
                else -> e.message ?: context.getString(R.string.enterprise_login_network_error)
            }
            ToastUtils.show(msg)
        } finally {
            // Loading is cleared in finally, so on success it is reset only after onSuccess has
            // returned.
            onLoading(false)
        }
    }
}

@Composable
private fun ForceResetPasswordContent(sessionId: String, onSuccess: (jwt: String) -> Unit) {
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var newPasswordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Same rule as the change form, without the old-password field. It is recomputed on every
    // recomposition, so it follows the typed text and the loading state.
    val canSubmit = newPassword.isNotBlank() && confirmPassword.isNotBlank() && !isLoading

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(Modifier.height(12.dp))
        // The heading row centres the lock icon and title together; the hint text below uses the
        // green ResetHintColor.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painter = painterResource(R.drawable.icon_reset_password_lock), contentDescription = null, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.enterprise_reset_password_title), color = getColorTextPrimary(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(4.dp))
        Text(stringResource(R.string.enterprise_reset_password_hint), color = ResetHintColor, fontSize = 14.sp)
        Spacer(Modifier.height(24.dp))

        EnterpriseInputField(
            value = newPassword,
            // 仅保留 ASCII 字符
            onValueChange = { newPassword = it.filter { ch -> ch.code < 0x80 } },
            placeholder = stringResource(R.string.enterprise_password_placeholder),
            label = stringResource(R.string.enterprise_new_password_label),
            visualTransformation = if (newPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            onClear = { newPassword = "" },
            trailingContent = { PasswordToggleIcon(newPasswordVisible) { newPasswordVisible = !newPasswordVisible } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            backgroundColor = InputFieldBackground
        )
        Spacer(Modifier.height(20.dp))

        EnterpriseInputField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it.filter { ch -> ch.code < 0x80 } },
            placeholder = stringResource(R.string.enterprise_confirm_password_placeholder),
            label = stringResource(R.string.enterprise_confirm_password_label),
            visualTransformation = if (confirmPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            onClear = { confirmPassword = "" },
            trailingContent = { PasswordToggleIcon(confirmPasswordVisible) { confirmPasswordVisible = !confirmPasswordVisible } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                if (canSubmit) submitForceResetPasswordRaw(scope, context, sessionId, newPassword, confirmPassword, { isLoading = it }, onSuccess)
            }),
            backgroundColor = InputFieldBackground
        )
        Spacer(Modifier.height(20.dp))

        PasswordRuleHint()
        Spacer(Modifier.height(32.dp))

        EnterprisePrimaryButton(
            label = stringResource(R.string.enterprise_reset_password_confirm),
            enabled = canSubmit,
            loading = isLoading,
            onClick = { submitForceResetPasswordRaw(scope, context, sessionId, newPassword, confirmPassword, { isLoading = it }, onSuccess) }
        )
        Spacer(Modifier.height(16.dp))
        ContactAdminHint()
    }
}
