/*
 * Provides one shared composable lambda for an in-progress login row, with a spinner and a label
 * placed left to right and centred vertically. The spinner matches the one in
 * EnterpriseLoginCommonSingletons in size, stroke and colour. The label uses the same colour at 18
 * sp and medium weight, with its text taken from the enterprise_login_logging_in string resource.
 */
package com.baidu.dumate.login.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.dumate.R

internal object EnterpriseLoginScreenSingletons {
    val LoggingInRow: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 加载图标
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = EnterpriseLoginCommon.colorWhite,
                strokeWidth = 2.dp
            )

            // A 4 dp gap separates the spinner from the label.
            Spacer(modifier = Modifier.width(4.dp))

            Text(
                text = stringResource(R.string.enterprise_login_logging_in),
                color = EnterpriseLoginCommon.colorWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
