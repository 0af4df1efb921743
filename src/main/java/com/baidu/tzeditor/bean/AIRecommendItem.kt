/*
 * Holds one recommendation entry: material data, an icon, label text and an Int type code that is
 * compared with NORMAL, MEDIA or MATERIAL. The companion invoke operators let callers build it
 * like a constructor call, and the type helpers return false for a null item.
 */
package com.baidu.tzeditor.bean

import android.text.TextUtils
import com.baidu.tzeditor.bean.datafw.DataFWMaterialData

class AIRecommendItem {
    companion object {
        const val NORMAL = 0
        const val MEDIA = 1
        const val MATERIAL = 2

        operator fun invoke(
            data: DataFWMaterialData?,
            icon: Int?,
            type: Int?
        ) = invoke(data, icon, type, null)

        operator fun invoke(
            data: DataFWMaterialData?,
            icon: Int?,
            type: Int?,
            text: String?
        ) = AIRecommendItem().apply {
            this.data = data
            this.icon = icon
            this.type = type
            // A null or empty text falls back to the data's category, so AIRecommendItem(data,
            // icon, type) is labelled with data?.category.
            this.text = if (TextUtils.isEmpty(text)) data?.category else text
        }

        fun isNormalType(item: AIRecommendItem?) = (item?.type == NORMAL)

        fun isMediaType(item: AIRecommendItem?) = (item?.type == MEDIA)

        fun isMaterialType(item: AIRecommendItem?) = (item?.type == MATERIAL)
    }

    var data: DataFWMaterialData? = null
    var icon: Int? = 0
    var text: String? = ""
    var type: Int? = 0
}
