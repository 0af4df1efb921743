package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

/**
 * start: 推荐素材开始时间
 * duration: 推荐素材的持续时长
 * mid: 素材id
 * id: 原始素材id
 * md5: 素材md5
 * type: 素材类型
 * url: 素材链接
 * source: 素材来源
 * watermark: 水印标记
 */
data class Material(
    val duration: Double,
    val md5: String?,
    val id: String?,
    val mid: String,
    val start: Double,
    val type: Int,
    var url: String,
    val source: String?,
    val text: String?,
    val transition: MaterialItem? = null,
    @SerializedName("transition_audio_effect")
    val transitionAudioEffect: MaterialItem? = null,
    @SerializedName("aspect_ratio")
    var aspectRatio: String? = null,
    val watermark: Int
)
