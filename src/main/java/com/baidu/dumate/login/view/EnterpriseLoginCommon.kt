package com.baidu.dumate.login.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R

/**
 * Colours and parts shared by the enterprise login, reset-password and account screens.
 */
internal object EnterpriseLoginCommon {
    val colorWhite = Color.White
    val colorPrimary = Color(0xFF4E6EF2)
}

fun getColorTextPrimary(): Color = Color(0xFF222222)

fun getColorTextSecondary(): Color = Color(0xFF858585)

fun getColorHintText(): Color = Color(0xFFB8B8B8)

fun getColorPlaceholder(): Color = Color(0xFFF2F4F7)

val InputFieldBackground: Color = getColorPlaceholder()

/** Back arrow on the left, optional centred title. */
@Composable
fun EnterpriseTopBar(title: String? = null, onBack: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(44.dp)
    ) {
        Image(
            painter = painterResource(R.drawable.ic_dumate_back),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 12.dp)
                .size(24.dp)
                .clickable { onBack() }
        )
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = getColorTextPrimary(),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * A pill-shaped single-line field with an optional label above it. trailingIcon and
 * trailingContent are both drawn after the text, in that order.
 */
@Composable
fun EnterpriseInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    backgroundColor: Color,
    label: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onClear: (() -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        if (label != null) {
            Text(text = label, color = getColorTextPrimary(), fontSize = 14.sp)
            Spacer(modifier = Modifier.height(8.dp))
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clip(RoundedCornerShape(99.dp))
                .background(backgroundColor)
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = getColorTextPrimary(), fontSize = 16.sp),
                cursorBrush = SolidColor(getColorTextPrimary()),
                singleLine = true,
                visualTransformation = visualTransformation,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                decorationBox = { inner ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        if (value.isEmpty()) {
                            Text(text = placeholder, color = getColorHintText(), fontSize = 16.sp)
                        }
                        inner()
                    }
                }
            )
            if (onClear != null && value.isNotEmpty() && trailingIcon == null && trailingContent == null) {
                Image(
                    painter = painterResource(R.drawable.icon_login_account_clear),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(20.dp)
                        .clickable { onClear() }
                )
            }
            trailingIcon?.invoke()
            trailingContent?.invoke()
        }
    }
}

/** Full-width pill button; content, when given, replaces the text (e.g. a spinner while loading). */
@Composable
fun EnterpriseButton(
    text: String,
    isEnabled: Boolean,
    onClick: () -> Unit,
    content: (@Composable () -> Unit)? = null,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(if (isEnabled) EnterpriseLoginCommon.colorPrimary else EnterpriseLoginCommon.colorPrimary.copy(alpha = 0.4f))
            .clickable(enabled = isEnabled) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        if (content != null) {
            content()
        } else {
            Text(text = text, color = EnterpriseLoginCommon.colorWhite, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** The button is disabled while loading and shows the shared spinner instead of its label. */
@Composable
fun EnterprisePrimaryButton(label: String, enabled: Boolean, loading: Boolean, onClick: () -> Unit) {
    EnterpriseButton(
        text = label,
        isEnabled = enabled && !loading,
        onClick = onClick,
        content = if (loading) EnterpriseLoginCommonSingletons.CircularProgress else null
    )
}

@Composable
fun ContactAdminHint() {
    Text(
        text = stringResource(R.string.enterprise_contact_admin_hint),
        modifier = Modifier.fillMaxWidth(),
        color = getColorTextSecondary(),
        fontSize = 12.sp,
        style = TextStyle(textAlign = androidx.compose.ui.text.style.TextAlign.Center)
    )
}

/** A round avatar showing the first character of the name. */
@Composable
fun EnterpriseTextAvatar(displayName: String) {
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(CircleShape)
            .background(EnterpriseLoginCommon.colorPrimary),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = displayName.take(1),
            color = EnterpriseLoginCommon.colorWhite,
            fontSize = 28.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
