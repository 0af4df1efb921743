/*
 * Opens a bottom sheet listing skills and plugins and inserts the picked item into the input view
 * as a skill token. Both show methods return early when the activity is finishing or destroyed,
 * build a fresh sheet, attach select listeners, then pass it to showSheet, which displays it and
 * loads both lists on the sheet's lifecycle scope. The slash variant also resets the input's slash
 * state when the sheet is dismissed.
 */
package com.baidu.dumate.conversation.input

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.request.PluginListRequest
import com.baidu.dumate.request.SkillListRequest
import com.baidu.dumate.widget.DuMateInputView
import com.baidu.dumate.widget.PluginItem
import com.baidu.dumate.widget.SkillItem
import com.baidu.dumate.widget.SkillListBottomSheet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * SkillSheetController 负责技能/插件列表拉取与技能面板展示。
 */
class SkillSheetController(
    private val activity: FragmentActivity,
    private val inputView: DuMateInputView
) {

    /**
     * Any failure other than cancellation yields an empty list, so the sheet shows no plugins;
     * cancellation is rethrown so loading stops when the sheet's scope ends.
     */
    suspend fun fetchPlugins(): List<PluginItem> {
        return try {
            PluginListRequest().fetchPlugins()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun fetchSkills(): List<SkillItem> {
        return try {
            SkillListRequest().fetchSkills()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun showSheet(sheet: SkillListBottomSheet) {
        try {
            sheet.show(activity.supportFragmentManager, "SkillListBottomSheet")
        } catch (_: Exception) {
        }
        // Each list loads in its own child coroutine, so a slow request does not delay the other
        // list, and both are cancelled with the sheet's lifecycle.
        sheet.lifecycleScope.launch {
            launch { sheet.updateSkills(fetchSkills()) }
            launch { sheet.updatePlugins(fetchPlugins()) }
        }
    }

    fun showSkillSheet() {
        if (activity.isFinishing || activity.isDestroyed) return
        val sheet = SkillListBottomSheet.create()
        sheet.setSkillSelectListener { item: SkillItem ->
            inputView.insertSkill(item.displayName, item.skillId, item.iconRes)
        }
        // Plugins go through the same token insertion as skills, with icon 0 and isPlugin set.
        sheet.setPluginSelectListener { item: PluginItem ->
            inputView.insertSkill(item.displayName, item.pluginId, iconRes = 0, isPlugin = true)
        }
        showSheet(sheet)
    }

    /**
     * @param slashPosition 触发面板时 "/" 在 editText 中的位置。
     */
    fun showSkillSheetAt(slashPosition: Int) {
        if (activity.isFinishing || activity.isDestroyed) return
        val sheet = SkillListBottomSheet.create()
        sheet.setSkillSelectListener { item: SkillItem ->
            inputView.insertSkillAtSlash(slashPosition, item.displayName, item.skillId, item.iconRes)
        }
        sheet.setPluginSelectListener { item: PluginItem ->
            inputView.insertSkillAtSlash(slashPosition, item.displayName, item.pluginId, iconRes = 0, isPlugin = true)
        }
        // 面板关闭时重置输入栏的斜杠状态
        sheet.setDismissCallback {
            inputView.resetSlashState()
        }
        showSheet(sheet)
    }
}
