package com.baidu.dumate.module.schedule.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// 占位的 ViewHolder：构造时没有 itemView，传入的是 null。
class RecordVH protected constructor() :
    RecyclerView.ViewHolder(View::class.java.cast(null))
