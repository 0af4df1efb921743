/*
 * Describes where a prompt came from and turns that into request headers. The factories map an
 * optional PassiveAskType onto an active, passive or unattributed source. toHeaders always emits
 * the source type's wire string and adds the passive type's wire string only when one is set.
 */
package com.baidu.dumate.conversation.send

/**
 * 提问来源信息。
 */
data class AskSource(
    val type: AskSourceType,
    val passiveType: PassiveAskType? = null,
    val undertakeScene: String? = null
) {
    /**
     * 转换为与服务端约定的 HTTP Header 字典。
     * 仅在 passiveType 非空时追加 X-Dumate-Passive-Ask-Type。
     * 不注入 undertakeScene。
     */
    fun toHeaders(): Map<String, String> = buildMap {
        put("X-Dumate-Ask-Source", type.wire)
        if (passiveType != null) {
            put("X-Dumate-Passive-Ask-Type", passiveType.wire)
        }
    }

    companion object {
        /**
         * These shared instances carry no passive type or scene, and data class equality makes
         * them equal to freshly built copies.
         */
        private val ACTIVE = AskSource(AskSourceType.ACTIVE_ASK)
        private val OTHER = AskSource(AskSourceType.OTHER)

        /** 主动提问（用户直接输入） */
        fun active(): AskSource = ACTIVE

        /** 无归属提问 */
        fun other(): AskSource = OTHER

        /**
         * passiveType 为 null 视作主动提问，OTHER 视作无归属提问，
         * 其余视作被动提问。
         */
        fun fromPassiveType(passiveType: PassiveAskType?, undertakeScene: String?): AskSource =
            when (passiveType) {
                null -> active()
                PassiveAskType.OTHER -> other()
                else -> AskSource(AskSourceType.PASSIVE_ASK, passiveType, undertakeScene)
            }

        /** passiveType 为 null 或 OTHER 时返回无归属提问，否则为被动提问 */
        fun passiveOrOther(passiveType: PassiveAskType?, undertakeScene: String? = null): AskSource =
            when (passiveType) {
                // Unlike fromPassiveType, null here yields OTHER rather than ACTIVE, so this
                // factory never returns an active ask.
                null, PassiveAskType.OTHER -> other()
                else -> AskSource(
                    AskSourceType.PASSIVE_ASK,
                    passiveType,
                    undertakeScene
                )
            }
    }
}
