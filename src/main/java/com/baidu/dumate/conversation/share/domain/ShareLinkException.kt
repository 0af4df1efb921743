package com.baidu.dumate.conversation.share.domain

import app.share.ShareMetrics

/**
 * 分享链接创建失败。异常信息为 [shortReason]，为空时取 [ShareFailStage.wire]。
 *
 * @param stage 失败阶段分类
 * @param resultCode 结果码
 * @param traceId traceId
 * @param shortReason 简短失败原因
 * @param metrics 失败时已采集到的指标
 * @param cause 原始异常
 */
class ShareLinkException(
    val stage: ShareFailStage,
    val resultCode: Int = -1,
    val traceId: String = "",
    val shortReason: String = "",
    val metrics: ShareMetrics? = null,
    cause: Throwable? = null
) : Exception(shortReason.ifEmpty { stage.wire }, cause)
