/*
 * Holds one shared composable lambda that draws an indeterminate 20 dp circular progress indicator
 * with a 2 dp stroke in EnterpriseLoginCommon.colorWhite, usable in any composable slot.
 */
package com.baidu.dumate.login.view

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object EnterpriseLoginCommonSingletons {
    val CircularProgress: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = EnterpriseLoginCommon.colorWhite,
            strokeWidth = 2.dp
        )
    }
}
