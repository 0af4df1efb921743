/*
 * Defines three model tiers, each pairing a short server code with a display name.
 */
package com.baidu.dumate.module.modeltier

import java.util.Locale

enum class ModelTier(val code: String, val displayName: String) {
    ULTRA("L2", "Ultra"),
    TURBO("L1", "Turbo"),
    STANDARD("L0", "Standard");

    /** UBC 上报用字段名 */
    val ubcName: String get() = name.lowercase(Locale.ROOT)

    companion object {
        // Input is trimmed first; null, empty or unknown codes such as "L3" all resolve to
        // STANDARD.
        fun fromCode(code: String?): ModelTier = when (code?.trim()) {
            "L2" -> ULTRA
            "L1" -> TURBO
            "L0", null -> STANDARD
            else -> STANDARD
        }
    }
}
