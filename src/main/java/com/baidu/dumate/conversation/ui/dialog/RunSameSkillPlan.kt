/*
 * Holds one skill's names, zip URL, version, icon, visibility, initial status, and availability,
 * risk and block flags with a message.
 */
package com.baidu.dumate.conversation.ui.dialog

data class RunSameSkillPlan(
    val name: String,
    val displayName: String,
    val isOfficial: Boolean,
    val isCombination: Boolean,
    val zipUrl: String,
    val version: String,
    val iconUrl: String,
    val isPublic: Boolean,
    val initStatus: RunSameSkillInitStatus,
    val isUnavailable: Boolean,
    val hasRisk: Boolean,
    val isBlocked: Boolean,
    val riskMessage: String
)
