package com.baidu.dumate.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * ViewHolder for setting banner items.
 */
internal class SettingBannerViewHolder(
    view: View
) : RecyclerView.ViewHolder(view)
