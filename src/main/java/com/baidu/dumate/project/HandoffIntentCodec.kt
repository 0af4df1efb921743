/*
 * Carries pending input state (attachments as one JSON string, plus skill names, plugin ids and
 * plugin names) between screens as Intent extras. writeHandoff puts only non-empty values.
 * readHandoff returns null unless the id extra is present, and otherwise strips all five extras,
 * so the state is consumed once. Attachment JSON is parsed with Gson, and any failure falls back
 * to an empty list.
 */
package com.baidu.dumate.project

import android.content.Intent
import com.baidu.dumate.request.SessionPromptAsyncRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 通过 Intent 传递的输入态（附件、Skill 选择、插件选择）。
 */
object HandoffIntentCodec {
    /**
     * The subclass captures the generic List<FilePart> type so that Gson builds FilePart elements
     * rather than untyped maps.
     */
    private class HandoffFilePartListToken : TypeToken<List<SessionPromptAsyncRequest.FilePart>>()

    data class Received(
        val handoffId: String,
        val fileParts: List<SessionPromptAsyncRequest.FilePart>,
        val skillNames: List<String>,
        val pluginIds: List<String>,
        val pluginNames: List<String>
    )

    /**
     * When handoffId is null or empty no id is written, so readHandoff later ignores every other
     * extra written here.
     */
    fun writeHandoff(
        intent: Intent,
        handoffId: String?,
        fileParts: String?,
        skillNames: List<String>,
        pluginIds: List<String>,
        pluginNames: List<String>
    ) {
        if (!handoffId.isNullOrEmpty()) {
            intent.putExtra("inputHandoffId", handoffId)
        }
        if (!fileParts.isNullOrEmpty()) {
            intent.putExtra("inputHandoffFiles", fileParts)
        }
        if (skillNames.isNotEmpty()) {
            intent.putStringArrayListExtra("inputHandoffSkills", ArrayList(skillNames))
        }
        if (pluginIds.isNotEmpty()) {
            intent.putStringArrayListExtra("inputHandoffPluginIds", ArrayList(pluginIds))
        }
        if (pluginNames.isNotEmpty()) {
            intent.putStringArrayListExtra("inputHandoffPluginNames", ArrayList(pluginNames))
        }
    }

    /**
     * 读取并移除 Intent 上的 handoff extras。
     */
    fun readHandoff(intent: Intent): Received? {
        // Without an id this returns before removing anything, so the other extras stay on the
        // Intent.
        val handoffId = intent.getStringExtra("inputHandoffId") ?: return null
        val fileParts = intent.getStringExtra("inputHandoffFiles")
        val skills = intent.getStringArrayListExtra("inputHandoffSkills") ?: emptyList<String>()
        val pluginIds = intent.getStringArrayListExtra("inputHandoffPluginIds") ?: emptyList<String>()
        val pluginNames = intent.getStringArrayListExtra("inputHandoffPluginNames") ?: emptyList<String>()
        // Removal happens after every value has been read, so a second readHandoff on this Intent
        // returns null.
        intent.removeExtra("inputHandoffId")
        intent.removeExtra("inputHandoffFiles")
        intent.removeExtra("inputHandoffSkills")
        intent.removeExtra("inputHandoffPluginIds")
        intent.removeExtra("inputHandoffPluginNames")
        return Received(handoffId, parseFilePartsJson(fileParts), skills, pluginIds, pluginNames)
    }

    fun parseFilePartsJson(filePartsJson: String?): List<SessionPromptAsyncRequest.FilePart> {
        if (filePartsJson.isNullOrBlank()) return emptyList()
        return try {
            // Gson returns null for the JSON literal null, which maps to an empty list; malformed
            // JSON throws and is caught below.
            Gson().fromJson<List<SessionPromptAsyncRequest.FilePart>>(
                filePartsJson,
                HandoffFilePartListToken().type
            ) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
