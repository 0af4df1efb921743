/*
 * Gson-mapped, Serializable home data for the AI tab: a nullable suggestion list, recommended feed
 * items, integer cost and limit values, an is_new flag and guide entries.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Guide type codes; BaseGuideInfo.guideType defaults to 0, which matches none of them.
 */
const val AI_TAB_GUIDE_TYPE_1 = 1
const val AI_TAB_GUIDE_TYPE_2 = 2
const val AI_TAB_GUIDE_TYPE_3 = 3

data class AiTabHomeInfo(
    /**
     * 热门文案列表
     */
    @SerializedName("sug")
    val sugList: List<AiTabSugInfo>?,

    /**
     * 首页Flow推荐
     */
    @SerializedName("recommend")
    val templateList: List<IdeaFeedItemBean>,

    /**
     * 积分消耗配置
     */
    @SerializedName("cost")
    val cost: Int,
    /**
     * input限制
     */
    @SerializedName("limit")
    val limit: Int,

    /**
     * 是否需要展示引导
     */
    @SerializedName("is_new")
    val isNew: Int,

    /**
     * 首页引导信息
     */
    @SerializedName("new_guide")
    val newGuide: List<AITabNewGuideInfo>
) : Serializable
