/*
 * Builds one run plan per requested skill by merging the skill-square listing with the locally
 * installed skill list. Targets with blank names are dropped first. The two remote lists are then
 * fetched in parallel on the IO dispatcher, and each is indexed by skill name. The merge runs on
 * the main dispatcher. A failed fetch becomes an empty list, so plans are still built from
 * whatever data remains.
 */
package com.baidu.dumate.conversation.ui.dialog

import com.baidu.dumate.request.RepeatSkill as SkillInfo
import com.baidu.dumate.request.SkillsServiceRequest
import com.baidu.dumate.request.SkillsServiceRequest.MarketSkill
import com.baidu.dumate.request.SkillsServiceRequest.SkillSecurity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 技能状态加载器
 *
 * 合并广场与本地技能状态。
 */
class SkillStatusLoader {

    private val skillsService = SkillsServiceRequest()

    suspend fun loadSkillItems(targets: List<SkillInfo>): List<RunSameSkillPlan> {
        // Whitespace-only names are filtered out here, but the kept targets still hold their
        // untrimmed names; trimming happens again in buildSkillItems.
        val validTargets = targets.filter { it.name.trim().isNotEmpty() }
        if (validTargets.isEmpty()) return emptyList()

        val (squareSkills, localSkills) = coroutineScope {
            val squareDeferred = async(Dispatchers.IO) { fetchSquareSkills() }
            val localDeferred = async(Dispatchers.IO) { fetchInstalledSkills() }
            // associateBy keeps the last entry when names repeat, and null names share the key "".
            // Lookups use trimmed non-empty names, so that "" entry is never matched.
            squareDeferred.await().associateBy { it.name.orEmpty() } to
                localDeferred.await().associateBy { it.name.orEmpty() }
        }

        return withContext(Dispatchers.Main) {
            buildSkillItems(validTargets, squareSkills, localSkills)
        }
    }

    private suspend fun fetchSquareSkills(): List<MarketSkill> {
        return try {
            skillsService.searchSquare()
        } catch (_: Throwable) {
            emptyList()
        }
    }

    private suspend fun fetchInstalledSkills(): List<MarketSkill> {
        return try {
            skillsService.fetchSkillList()
        } catch (_: Throwable) {
            emptyList()
        }
    }

    private fun buildSkillItems(
        validTargets: List<SkillInfo>,
        squareSkills: Map<String, MarketSkill>,
        localSkills: Map<String, MarketSkill>
    ): List<RunSameSkillPlan> {
        val results = ArrayList<RunSameSkillPlan>(validTargets.size)

        validTargets.forEach { target ->
            val name = target.name.trim()
            val square = squareSkills[name]
            val local = localSkills[name]

            // An explicit target source decides first: "Official" gives true and "community" gives
            // false. Only an empty source falls back to the square's source, then the local one.
            val isOfficial = when {
                target.source.equals("official", ignoreCase = true) -> true
                target.source.isNotEmpty() -> false
                else -> (square?.source ?: local?.source).equals("official", ignoreCase = true)
            }

            val initStatus = when {
                local == null -> RunSameSkillInitStatus.UNINSTALLED
                local.enabled -> RunSameSkillInitStatus.ENABLED
                else -> RunSameSkillInitStatus.NOT_ENABLED
            }
            val security = square?.security ?: local?.security
            // confidence is read from the same merged security value, with square data preferred
            // over local data.
            val unsafe = isUnsafe(security)
            val confidence = security?.confidence?.trim()?.lowercase().orEmpty()
            val blocked = unsafe && confidence == "block"
            val displayName = square?.displayName?.takeIf { it.isNotBlank() }
                ?: local?.displayName?.takeIf { it.isNotBlank() }
                ?: name
            val isCombination = square?.isCombinationSkill == true || local?.isCombinationSkill == true
            val downloadUrl = square?.downloadUrl?.takeIf { it.isNotBlank() }
                ?: target.url
            val version = square?.version.orEmpty()
            val icon = square?.icon?.takeIf { it.isNotBlank() }
                ?: local?.icon?.takeIf { it.isNotBlank() }
                .orEmpty()
            // This marks an official skill that is neither installed nor listed on the square, so
            // there is no square package to install it from.
            val needsManualInstall = initStatus == RunSameSkillInitStatus.UNINSTALLED
                    && isOfficial && square == null
            // This keeps risk and blocked exclusive: a "block" result sets isBlocked and leaves
            // hasRisk false.
            val hasBlockingRisk = unsafe && !blocked
            // The warning depends only on confidence, not on unsafe. A "caution" skill whose risk
            // was ignored still gets the caution text.
            val riskWarning = getRiskWarning(confidence, security?.describe)

            results += RunSameSkillPlan(
                name = name,
                displayName = displayName,
                isOfficial = isOfficial,
                isCombination = isCombination,
                zipUrl = downloadUrl,
                version = version,
                iconUrl = icon,
                isPublic = target.isPublic,
                initStatus = initStatus,
                isUnavailable = needsManualInstall,
                hasRisk = hasBlockingRisk,
                isBlocked = blocked,
                riskMessage = riskWarning
            )
        }

        return results
    }

    companion object {
        /**
         * A result counts only after the scan status is "done". After that, any confidence other
         * than "safe" is unsafe unless the risk was ignored by decision or flag. For example,
         * status "done" with an empty confidence, a null decision and riskIgnored false returns
         * true.
         */
        fun isUnsafe(security: SkillSecurity?): Boolean {
            if (security == null) return false
            if (security.status != "done") return false
            val decision = security.decision?.trim()?.lowercase()
            val ignoredByDecision = decision == "ignore_risk"
            val ignoredByFlag = security.riskIgnored
            val confidence = security.confidence?.trim()?.lowercase().orEmpty()
            return !(confidence == "safe" || ignoredByDecision || ignoredByFlag)
        }

        fun getRiskWarning(confidence: String, describe: String?): String {
            // Confidence arrives already trimmed and lowercased by the caller. Unrecognised values
            // fall back to the scanner's own description, or to "" when that is null.
            return when (confidence) {
                "caution" -> "Skill Scanner 检测到该技能包含需关注的风险项。启用前建议核对来源、权限和用途。"
                "dangerous" -> "Skill Scanner 检测到该技能存在较高风险。启用前请务必审查技能内容、权限范围和使用场景。"
                "block" -> "Skill Scanner 检测到该技能包含恶意或严重违规风险内容。为保护您的系统与数据安全，已禁止安装。"
                else -> describe ?: ""
            }
        }
    }
}
