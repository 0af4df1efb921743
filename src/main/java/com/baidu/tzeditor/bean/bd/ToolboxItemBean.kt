/*
 * One toolbox entry: its title, subtitle and icon resource IDs, plus an optional click listener
 * that defaults to null.
 */
package com.baidu.tzeditor.bean.bd

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ToolboxItemBean(@StringRes val title: Int, @StringRes val subTitle: Int, @DrawableRes val iconRes: Int, val click: View.OnClickListener? = null)
