/*
 * Builds a Compose account-information screen. The display name comes from shared preferences,
 * falls back to the login user name, and ends at "-". Tenant and organization names come from the
 * enterprise session. These values appear as label/value rows in a rounded card, below a top bar
 * and a text avatar. A second card under it reports an analytics event and then opens the
 * password-change activity when tapped. Showing the screen reports its own event once.
 */
package com.baidu.dumate.login.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R
import com.baidu.dumate.activity.DumateEnterpriseResetPWActivity
import com.baidu.dumate.login.LoginManager
import com.baidu.dumate.login.enterprise.EnterpriseSession
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.ubc.DumateUbcManager

/**
 * Page background behind the cards. Unlike dividerColor, this value and contentColor are public
 * top-level values.
 */
val backgroundColor = Color(0xFFF7F9FC)
val contentColor = Color(0xFFFFFFFF)
private val dividerColor = Color(0xFFEEF0F3)

// ══════════════════════════════════════════════════════════════════
//  アカウント情報画面
// ══════════════════════════════════════════════════════════════════

@Composable
fun EnterpriseAccountScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Keyed on Unit, this effect runs the display report once when the screen enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) {
        DumateUbcManager.reportAccountInfoDisplay()
    }
    val store = SharedPrefsStore.getInstance()
    // The store result may be null. The elvis operator turns that into an empty string, so one
    // blank check below covers both cases.
    val rawDisplay = store.getString("dumate_drawer", "key_drawer_display_name", "") ?: ""
    // The name falls back from the stored drawer name to the LoginManager user name, then to "-".
    // For example, a stored "  " is blank and a null user name becomes "", so "-" is shown.
    val displayName = rawDisplay.ifBlank { LoginManager.getUserName() ?: "" }.ifBlank { "-" }

    val tenantName = EnterpriseSession.getTenantName().ifBlank { "-" }
    // An organization named "root" is shown as "-", the same as a blank name. A blank value is
    // replaced by "-" before the "root" comparison runs.
    val organizationName = EnterpriseSession.getOrganizationName()
        .ifBlank { "-" }
        .let { if (it == "root") "-" else it }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        EnterpriseTopBar(title = stringResource(R.string.enterprise_account_title), onBack = onBack)
        Spacer(modifier = Modifier.height(24.dp))

        // The avatar and the username row read the same displayName, so they always match.
        EnterpriseTextAvatar(displayName = displayName)
        Spacer(modifier = Modifier.height(24.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(contentColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AccountInfoRow(label = stringResource(R.string.enterprise_account_username), value = displayName)
            // The divider is inset 16dp on each side so it lines up with the row text rather than
            // the card edges.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = dividerColor
            )
            AccountInfoRow(label = stringResource(R.string.enterprise_account_tenant), value = tenantName)
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                thickness = 0.5.dp,
                color = dividerColor
            )
            AccountInfoRow(label = stringResource(R.string.enterprise_account_department), value = organizationName)
        }

        Spacer(modifier = Modifier.height(16.dp))

        // パスワード変更ボタン
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(contentColor)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // The change-password event is reported before the activity starts. The domain
                    // is read from the session at click time, not at composition.
                    DumateUbcManager.reportChangePassword()
                    DumateEnterpriseResetPWActivity.start(
                        context as Activity,
                        ResetPasswordMode.CHANGE,
                        "",
                        EnterpriseSession.getDomain()
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.enterprise_change_password_title),
                modifier = Modifier.padding(vertical = 16.dp),
                color = getColorTextPrimary(),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

@Composable
private fun AccountInfoRow(label: String, value: String) {
    // Each row pads 16dp on all sides inside the card and centers the label and value vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the label all leftover width, which pushes the value to the row's end.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = getColorTextPrimary(),
            fontSize = 16.sp
        )
        // The value has no weight, so it takes only its measured width, styled with the secondary
        // text color.
        Text(
            text = value,
            color = getColorTextSecondary(),
            fontSize = 16.sp
        )
    }
}
