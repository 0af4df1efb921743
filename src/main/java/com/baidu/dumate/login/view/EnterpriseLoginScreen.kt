/*
 * Drives a two-step enterprise sign-in: the user enters a space domain, the app resolves a login
 * URL for it, and then the user submits a username and password against that URL.
 * EnterpriseLoginScreen owns the current step, the confirmed domain and the resolved URL, and
 * switches between a spinner, DomainStep and AccountStep. When a prefilled domain is given, it
 * resolves the URL itself and skips to the account step, falling back to domain entry on failure.
 * DomainStep passes the domain and URL up through onNext. AccountStep fetches a session id, posts
 * the credentials, and reports success or a forced password reset to the caller's callbacks
 * together with the domain. After success the login button stays busy until the caller invokes the
 * onComplete callback it was given.
 */
package com.baidu.dumate.login.view

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.login.enterprise.EnterpriseLoginApi
import com.baidu.tzeditor.base.utils.AppLogger
import com.baidu.tzeditor.base.utils.ToastUtils
import com.baidu.ubc.DumateUbcManager
import kotlinx.coroutines.launch

/**
 * Colour of the 1 dp by 14 dp bar between the domain text area and the fixed suffix text.
 */
private val dividerColor = Color(0xFFE4E7EB)
/**
 * Background shared by the domain field and both account fields. As a top-level property it is
 * computed once, when the file's class is initialised, not on each recomposition.
 */
private val fieldBackground = getColorPlaceholder()

/**
 * 企业登录步骤：空间域名输入 ↔ 账号密码
 */
@Composable
fun EnterpriseLoginScreen(
    onFinish: (domain: String, token: String, onComplete: (Boolean) -> Unit) -> Unit,
    onForceResetPassword: (domain: String, sessionId: String) -> Unit,
    onExit: () -> Unit,
    prefillDomain: String = ""
) {
    /** 步骤：预填登录地址加载 / 空间域名 / 账号密码 */
    var step by remember { mutableStateOf(if (prefillDomain.isNotBlank()) LoginMode.PREFILL_LOADING else LoginMode.DOMAIN) }
    /** 已确认的空间域名 */
    var domain by remember { mutableStateOf(prefillDomain) }
    /** 已获取的登录地址 */
    var loginUrl by remember { mutableStateOf("") }

    val context = LocalContext.current
    // Keyed on prefillDomain, so the lookup reruns if the caller passes a different value and is
    // cancelled if the screen leaves composition. With a blank prefill the initial step is already
    // DOMAIN, so the effect returns at once.
    LaunchedEffect(prefillDomain) {
        // 预填域名时重新获取登录地址
        if (prefillDomain.isBlank()) return@LaunchedEffect
        // Every failure sends the user back to manual domain entry with a toast: an error in the
        // result, a null or blank URL, or a thrown exception. The domain state still holds the
        // prefilled text, so DomainStep opens with it filled in.
        try {
            val result = EnterpriseLoginApi().fetchLoginUrl(prefillDomain)
            val resolvedUrl = result.loginUrl
            if (result.error != null || resolvedUrl.isNullOrBlank()) {
                ToastUtils.show(context.getString(R.string.enterprise_login_domain_not_found))
                step = LoginMode.DOMAIN
                return@LaunchedEffect
            }
            // AccountStep uses loginUrl as given, so ACCOUNT is only reached after a non-blank URL
            // has been stored, both here and through DomainStep's onNext.
            loginUrl = resolvedUrl
            step = LoginMode.ACCOUNT
        } catch (e: Exception) {
            AppLogger.e("EnterpriseLoginScreen", "prefill login url request failed: ${e.message}")
            ToastUtils.show(context.getString(R.string.enterprise_login_network_error))
            step = LoginMode.DOMAIN
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .imePadding()
    ) {
        // The background artwork is drawn only behind the domain step. It sits under the
        // status-bar-padded content because the inner Box is declared after it.
        if (step == LoginMode.DOMAIN) {
            Image(
                painter = painterResource(R.drawable.img_enterprise_login_bg),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier.fillMaxWidth()
            )
        }
        Box(
            modifier = Modifier
                .statusBarsPadding()
        ) {
            // PREFILL_LOADING is only the starting step when a non-blank prefill was given, and it
            // is left as soon as the lookup finishes either way.
            when (step) {
                LoginMode.PREFILL_LOADING -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // DomainStep is seeded from the last confirmed domain, so coming back from the
                // account step shows the text the user entered. Its own loading flag and cached
                // URL start fresh, because leaving composition discards its remembered state.
                LoginMode.DOMAIN -> DomainStep(
                    initialDomain = domain,
                    onBack = onExit,
            onNext = { enteredDomain, enteredLoginUrl ->
                domain = enteredDomain
                loginUrl = enteredLoginUrl
                step = LoginMode.ACCOUNT
                    }
                )
                // The account step's back action only changes the step and keeps domain and
                // loginUrl. Its callbacks add the confirmed domain before calling the caller's
                // onFinish and onForceResetPassword.
                LoginMode.ACCOUNT -> AccountStep(
                    domain = domain,
                    loginUrl = loginUrl,
                    onBack = { step = LoginMode.DOMAIN },
                    onLoginSuccess = { redirectUrl, onResult ->
                        onFinish(domain, redirectUrl, onResult)
                    },
                    onForceResetPassword = { sessionId ->
                        onForceResetPassword(domain, sessionId)
                    }
                )
            }
        }
    }
}

/**
 * 空间域名输入步骤（Step 1）
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DomainStep(
    initialDomain: String = "",
    onBack: () -> Unit,
    onNext: (domain: String, loginUrl: String) -> Unit
) {
    var domain by remember { mutableStateOf(initialDomain) }
    var isLoading by remember { mutableStateOf(false) }
    // Holds the last URL resolved for the current text. Every edit clears it, so a non-null value
    // belongs to the domain now shown.
    var cachedLoginUrl by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Shared by the Next button and the keyboard Done action. Blank input or a request already
    // running makes it a no-op, so a double tap sends one request.
    fun requestLoginUrl() {
        if (domain.isBlank() || isLoading) return
        DumateUbcManager.reportEnterpriseDomainNextStep()
        isLoading = true
        // The domain is captured before the network call so the result can be checked against the
        // text afterwards. If the user edited the field while the request ran, the stale result is
        // dropped without a toast, and the finally block clears isLoading.
        val requestedDomain = domain
        scope.launch {
            try {
                val url = if (cachedLoginUrl != null) {
                    cachedLoginUrl!!
                } else {
                    val result = EnterpriseLoginApi().fetchLoginUrl(requestedDomain)
                    if (domain != requestedDomain) return@launch
                    val resolvedUrl = result.loginUrl
                    if (result.error != null || resolvedUrl.isNullOrBlank()) {
                        ToastUtils.show(context.getString(R.string.enterprise_login_domain_not_found))
                        return@launch
                    }
                    cachedLoginUrl = resolvedUrl
                    resolvedUrl
                }
                // On the network path the current domain equals requestedDomain at this point. On
                // the cached path it is unchanged since caching, because any edit would have
                // cleared the cache.
                onNext(domain, url)
            } catch (e: Exception) {
                AppLogger.e("DomainStep", "login url request failed: ${e.message}")
                // A thrown error with a non-blank message is shown as domain-not-found. One with a
                // null or blank message is shown as a network error.
                val errMsg = when {
                    e.message?.isNotBlank() == true -> context.getString(R.string.enterprise_login_domain_not_found)
                    else -> context.getString(R.string.enterprise_login_network_error)
                }
                ToastUtils.show(errMsg)
            } finally {
                // Runs on every exit, including the early returns, so the button and the Done
                // action respond again.
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) {
        DumateUbcManager.reportEnterpriseDomainPopupShow()
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EnterpriseTopBar(onBack = onBack)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The top gap shrinks from 120 dp to 80 dp, animated, while the soft keyboard is
            // visible. This moves the logo, field and button up together.
            val isImeVisible = WindowInsets.isImeVisible
            val topSpacing by animateDpAsState(
                targetValue = if (isImeVisible) 80.dp else 120.dp,
                label = "domainTopSpacing"
            )
            Spacer(modifier = Modifier.height(topSpacing))

            // 标题
            Image(
                painter = painterResource(R.drawable.icon_enterprise_logo),
                contentDescription = null,
                modifier = Modifier.size(80.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.login_enterprise_title),
                fontSize = 24.sp,
                color = getColorTextPrimary()
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Input keeps only characters with code below 128, so pasting "企业abc" stores "abc".
            // Every change clears the cached URL, even one the filter leaves identical.
            DomainInputField(
                value = domain,
                onValueChange = {
                    domain = it.filter { char -> char.code < 128 }
                    cachedLoginUrl = null  // 域名变化时清除缓存
                },
                onDone = { requestLoginUrl() }
            )

            Spacer(modifier = Modifier.height(20.dp))

            // The button is enabled for non-blank text only. A click while a request is running is
            // ignored by requestLoginUrl's guard, not by disabling the button.
            EnterpriseButton(
                text = stringResource(R.string.enterprise_login_next),
                isEnabled = domain.isNotBlank(),
                onClick = { requestLoginUrl() }
            )
        }
    }
}

/**
 * A pill-shaped single-line field. The text area takes the remaining width through weight,
 * followed by a thin divider and a fixed suffix text, so only the prefix is typed.
 */
@Composable
private fun DomainInputField(
    value: String,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit
) {
    // A 99 dp radius is more than half of the 56 dp height, so both ends are fully rounded.
    val shape = RoundedCornerShape(99.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(shape)
            .background(fieldBackground)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(
                color = getColorTextPrimary(),
                fontSize = 16.sp
            ),
            cursorBrush = SolidColor(getColorTextPrimary()),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Ascii,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The check is isEmpty, not isBlank, so a single space hides the placeholder.
                    // The inner field is composed after it in the same Box and draws on top.
                    if (value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.enterprise_login_domain_placeholder),
                            color = getColorHintText(),
                            fontSize = 16.sp
                        )
                    }
                    inner()
                }
            }
        )
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .size(
                    width = 1.dp,
                    height = 14.dp
                )
                .background(dividerColor)
        )
        Text(
            text = stringResource(R.string.enterprise_login_domain_suffix),
            color = getColorTextSecondary(),
            fontSize = 16.sp
        )
    }
}

/**
 * 账号密码输入步骤（Step 2）
 */
@Composable
private fun AccountStep(
    domain: String,
    loginUrl: String,
    onBack: () -> Unit,
    onLoginSuccess: (token: String, onComplete: (Boolean) -> Unit) -> Unit,
    onForceResetPassword: (sessionId: String) -> Unit
) {
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Disables the login button and puts a spinner in it. After a successful login it stays true
    // until the caller's onComplete callback runs.
    var isLoading by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    /**
     * 执行登录逻辑：获取 sessionId → 密码登录 → 处理登录结果
     */
    fun performLogin() {
        // Repeats the button's enabled condition, so the Done action and button clicks are both
        // covered by one check.
        if (username.isBlank() || password.isBlank() || isLoading) return

        DumateUbcManager.reportAccountLoginButton()
        isLoading = true
        // Set only on success. It tells the finally block to leave isLoading true, which hands the
        // reset to the onComplete callback passed up through onLoginSuccess.
        var waitingActivation = false

        scope.launch {
            try {
                // Each attempt creates a new EnterpriseLoginApi and fetches a fresh session id
                // from loginUrl before the credentials are sent.
                val api = EnterpriseLoginApi()

                // Step 1: 获取 sessionId
                val sessionResult = api.fetchSessionId(loginUrl)
                val sessionId = sessionResult.sessionId
                // A missing session id ends the attempt before any credentials are sent, and the
                // finally block clears isLoading.
                if (sessionId.isNullOrBlank()) {
                    ToastUtils.show(context.getString(R.string.enterprise_login_session_error))
                    return@launch
                }

                // Step 2: 密码登录
                val authInfo = api.passwordLogin(sessionId, username, password)

                // Step 3: 处理登录结果
                when (authInfo.status) {
                    "success" -> {
                        waitingActivation = true
                        // A null redirectUrl is passed up as an empty string. The onComplete
                        // callback shows the success toast only for true, and clears isLoading in
                        // a finally whatever isSuccess is.
                        onLoginSuccess(authInfo.redirectUrl ?: "") { isSuccess ->
                            try {
                                if (isSuccess) {
                                    val msg = context.getString(R.string.enterprise_login_success)
                                    ToastUtils.show(msg)
                                }
                            } finally {
                                isLoading = false
                            }
                        }
                    }
                    "force_reset_password" -> {
                        // Hands the session id to the caller for the reset flow. isLoading is
                        // cleared here and again in finally, since waitingActivation stays false.
                        AppLogger.i(TAG, "force_reset_password")
                        onForceResetPassword(sessionId)
                        isLoading = false
                    }
                    else -> {
                        // Any status other than the two above shows the server's message, or the
                        // generic password-error text when the message is null. The user stays on
                        // this step.
                        val msg = authInfo.message
                            ?: context.getString(R.string.enterprise_login_password_error)
                        AppLogger.i(TAG, "passwordLogin unexpected status=${authInfo.status} message=$msg")
                        ToastUtils.show(msg)
                    }
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "login failed: ${e.message}")
                // The exception's own message is shown when present. Only a null message falls
                // back to the network-error text, unlike DomainStep, which maps messages to
                // domain-not-found.
                val msg = e.message
                    ?: context.getString(R.string.enterprise_login_network_error)
                ToastUtils.show(msg)
            } finally {
                // Clears the flag for every outcome except success, including thrown errors and
                // the missing-session return.
                if (!waitingActivation) {
                    isLoading = false
                }
            }
        }
    }

    // 返回：回到域名页（等同顶部返回按钮）
    BackHandler(onBack = onBack)

    // Reports the step being shown each time AccountStep enters composition, so going back to the
    // domain step and forward again reports it again.
    LaunchedEffect(Unit) {
        DumateUbcManager.reportAccountLoginPopupShow()
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        EnterpriseTopBar(onBack = onBack)

        Spacer(modifier = Modifier.height(12.dp))

        // 标题区域
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.enterprise_login_account_title),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = getColorTextPrimary()
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Shows the full address as the typed prefix followed by the same suffix text the
            // domain field displays.
            Text(
                text = domain + stringResource(R.string.enterprise_login_domain_suffix),
                fontSize = 14.sp,
                color = getColorTextSecondary()
            )

            // The username field gets the same below-128 filter as the domain. Its clear icon is
            // supplied only while it holds text, and clicking the icon shows no ripple because
            // indication is null.
            Spacer(modifier = Modifier.height(24.dp))

            // 用户名输入框
            EnterpriseInputField(
                value = username,
                onValueChange = { username = it.filter { c -> c.code < 128 } },
                placeholder = stringResource(R.string.enterprise_login_username_placeholder),
                trailingIcon = if (username.isNotEmpty()) {
                    {
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(R.drawable.icon_login_account_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(20.dp)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = { username = "" }
                                )
                        )
                    }
                } else null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Next
                ),
                backgroundColor = fieldBackground
            )

            // The password is filtered the same way. The eye icon flips passwordVisible, which
            // swaps both the visual transformation and the icon drawable.
            Spacer(modifier = Modifier.height(20.dp))

            // 密码输入框
            EnterpriseInputField(
                value = password,
                onValueChange = { password = it.filter { c -> c.code < 128 } },
                placeholder = stringResource(R.string.enterprise_login_password_placeholder),
                visualTransformation = if (passwordVisible) VisualTransformation.None
                else PasswordVisualTransformation(),
                onClear = { password = "" },
                trailingIcon = {
                    val interactionSource = remember { MutableInteractionSource() }
                    Image(
                        painter = painterResource(
                            if (passwordVisible) R.drawable.icon_login_password_show
                            else R.drawable.icon_login_password_hide
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .size(20.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = { passwordVisible = !passwordVisible }
                            )
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (username.isNotBlank() && password.isNotBlank() && !isLoading) {
                            // Checks the same three conditions as the button's enabled state
                            // before calling performLogin, which checks them again itself.
                            performLogin()
                        }
                    }
                ),
                backgroundColor = fieldBackground
            )

            Spacer(modifier = Modifier.height(20.dp))

            // 登录按钮
            EnterpriseButton(
                text = stringResource(R.string.enterprise_login_login),
                isEnabled = username.isNotBlank() && password.isNotBlank() && !isLoading,
                onClick = {
                    performLogin()
                },
                content = if (isLoading) {
                    {
                        // While loading, the label is replaced by a 20 dp white spinner, and
                        // isEnabled also keeps the button disabled.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    }
                } else null
            )

            Spacer(modifier = Modifier.height(16.dp))

            // 底部提示
            ContactAdminHint()
        }
    }
}

/**
 * Log tag for AccountStep's messages. DomainStep and EnterpriseLoginScreen pass their own literal
 * tags instead.
 */
private const val TAG = "AccountStep"
