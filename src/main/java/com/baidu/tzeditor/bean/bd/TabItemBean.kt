/*
 * Describes one tab by its title, icon resources for normal and selected states, and optional
 * color resources for each state.
 */
package com.baidu.tzeditor.bean.bd

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class TabItemBean(var title: String, @DrawableRes var normalRes: Int, @DrawableRes var selectedRes: Int, @ColorRes var normalTextColor: Int? = null, @ColorRes var selectedTextColor: Int? = null)
