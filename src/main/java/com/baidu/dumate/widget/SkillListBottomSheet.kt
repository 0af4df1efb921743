/*
 * Bottom sheet dialog that lists plugins and skills in one RecyclerView, opened at a fixed 92% of
 * screen height. Callers build it with create and attach listeners. They may push data with
 * updateSkills or updatePlugins before the view exists; that data is parked in the pending fields
 * and applied in onViewCreated. Tapping a combination skill that has embedded skills opens a
 * nested instance showing only those skills. Picking a skill there reports it through the shared
 * skill listener, then dismisses the parent and the nested sheet. Dismissing a sheet also
 * dismisses its nested sheet and runs the dismiss callback.
 */
package com.baidu.dumate.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.dumate.R
import com.baidu.dumate.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部弹出面板 - 展示技能列表
 * 支持子悬浮窗（组合技能展开）
 */
class SkillListBottomSheet : BottomSheetDialogFragment() {

    /**
     * Style resource applied to the dialog.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    /**
     * Current data, set by create and the update methods and read by buildAdapterItems on every
     * rebuild.
     */
    private var skills: List<SkillItem> = emptyList()
    private var plugins: List<PluginItem> = emptyList()
    private var title: String = "技能与套件"
    /**
     * True for a nested sheet: skills only, back arrow visible, no group decoration, and picking a
     * skill closes the chain.
     */
    private var isSubSheet: Boolean = false
    /**
     * Null until onViewCreated; the update methods check it to decide whether rows can be
     * submitted now or must wait.
     */
    private var adapter: SkillListAdapter? = null

    // 缓存子视图引用，避免重复 findViewById
    private var recyclerView: RecyclerView? = null
    private var loadingView: View? = null
    private var titleBar: View? = null
    private var listContainer: View? = null

    /**
     * Data received before the adapter existed; onViewCreated consumes it once and then clears it.
     */
    private var pendingSkills: List<SkillItem>? = null
    private var pendingPlugins: List<PluginItem>? = null

    // 子悬浮窗引用（随本面板一起关闭）
    private var subSheet: SkillListBottomSheet? = null
    /**
     * Also handed to nested sheets, so a skill picked there reaches the same listener.
     */
    private var onSkillClick: ((SkillItem) -> Unit)? = null
    private var onPluginClick: ((PluginItem) -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null
    /**
     * Only set on nested sheets, by openSubSheet; the parent passes a lambda that dismisses the
     * parent.
     */
    private var onSubSheetDismissed: ((SkillItem) -> Unit)? = null // 子悬浮窗中选中技能时通知（含被选中的 skill）

    /**
     * 展开底部弹窗，并设置固定高度
     */
    private fun expandSheet() {
        // Material's bottom sheet container inside the dialog; if it is not found yet this returns
        // early, and onStart calls again.
        val sheetView = dialog?.findViewById<View>(ViewIds.design_bottom_sheet) ?: return
        val screenHeight = resources.displayMetrics.heightPixels
        // For example, a 2000 px tall screen gives 1840 px.
        val targetHeight = (screenHeight * 0.92f).toInt()

        // 设置 sheet 固定高度
        val layoutParams = sheetView.layoutParams
        // Reassigning layoutParams below makes the view lay itself out again with the new height.
        layoutParams.height = targetHeight
        sheetView.layoutParams = layoutParams

        // 同时设置 listContainer 高度为 sheet 高度 - titleBar 高度
        val titleBarHeight = getTitleBarHeight()
        // Example: a 1840 px sheet with the 64 dp fallback at density 3 (192 px) leaves 1648 px
        // for the list; the clamp keeps it from going negative.
        val listContainerHeight = (targetHeight - titleBarHeight).coerceAtLeast(0)
        listContainer?.let {
            it.layoutParams = it.layoutParams?.apply {
                this.height = listContainerHeight
            }
        }

        // titleBar 可能还没 layout，post 兜底重算
        if (titleBar?.height == 0) {
            // Runs after the title bar has been laid out, then redoes the height using its real
            // size.
            titleBar?.post {
                val laidOutTitleBarHeight = getTitleBarHeight()
                listContainer?.let {
                    it.layoutParams = it.layoutParams?.apply {
                        this.height = (targetHeight - laidOutTitleBarHeight).coerceAtLeast(0)
                    }
                }
            }
        }

        val behavior = BottomSheetBehavior.from(sheetView)
        // Peek height equals the full height, so a collapsed sheet shows the same height; the
        // state is then set to fully expanded.
        behavior.peekHeight = targetHeight
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** 将 skills 和 plugins 转换为分组行列表 */
    private fun buildAdapterItems(): List<SkillListAdapter.Row> {
        if (isSubSheet) {
            // 子悬浮窗只显示技能
            return skills.map { SkillListAdapter.Row.SkillRow(it) }
        }

        // Capacity covers every row plus the two possible headers.
        val items = ArrayList<SkillListAdapter.Row>(skills.size + plugins.size + 2)

        // Plugins come first, each group under its own header; an empty group adds no header, so
        // two empty lists give no rows.
        if (plugins.isNotEmpty()) {
            items.add(SkillListAdapter.Row.Header("套件"))
            plugins.forEach { items.add(SkillListAdapter.Row.PluginRow(it)) }
        }

        if (skills.isNotEmpty()) {
            items.add(SkillListAdapter.Row.Header("技能"))
            skills.forEach { items.add(SkillListAdapter.Row.SkillRow(it)) }
        }

        return items
    }

    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    /** 获取 titleBar 高度，如果未 layout 则用预估值 */
    private fun getTitleBarHeight(): Int {
        // A height of 0 means the title bar is not laid out yet.
        return titleBar?.height?.takeIf { it > 0 } ?: dpToPx(64)
    }

    /** 处理套件选择 */
    private fun selectPlugin(plugin: PluginItem) {
        // The listener runs before the sheet closes.
        onPluginClick?.invoke(plugin)
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_skill_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleBar = view.findViewById(ViewIds.titleBar)
        view.findViewById<TextView>(ViewIds.tvTitle).text = title

        val ivBack = view.findViewById<ImageView>(ViewIds.ivBack)
        // The back arrow only shows on nested sheets and closes just that sheet, leaving the
        // parent open.
        ivBack.visibility = if (isSubSheet) View.VISIBLE else View.GONE
        ivBack.setOnClickListener { dismiss() }

        view.findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }

        val rv = view.findViewById<RecyclerView>(ViewIds.rvSkillList)
        recyclerView = rv
        loadingView = view.findViewById(ViewIds.loadingView)
        listContainer = view.findViewById(ViewIds.listContainer)

        rv.layoutManager = LinearLayoutManager(requireContext())

        val items = buildAdapterItems()
        // Tap callbacks route back into selectSkill and selectPlugin.
        adapter = SkillListAdapter(items, isSubSheet, ::selectSkill, ::selectPlugin)
        rv.adapter = adapter

        // 非子悬浮窗添加分组分割线
        if (!isSubSheet) {
            rv.addItemDecoration(SkillGroupItemDecoration(requireContext()))
        }

        // 展开面板，设置 sheet 高度
        expandSheet()

        // onCreateView 后，检查是否有待设置的数据
        if (pendingSkills != null || pendingPlugins != null) {
            // Only non-null pending lists replace the data, so parking skills alone keeps the
            // plugins given to create.
            pendingSkills?.let { skills = it }
            pendingPlugins?.let { plugins = it }
            pendingSkills = null
            pendingPlugins = null
            showList()
            adapter?.submitRows(buildAdapterItems())
        }
    }

    private fun selectSkill(skill: SkillItem) {
        // 如果是组合技能且含有子技能，则打开子悬浮窗
        if (!isSubSheet && skill.isCombinationSkill && skill.embeddedSkills.isNotEmpty()) {
            // Nested sheets never open a further level, because isSubSheet is checked above.
            openSubSheet(skill)
            return
        }

        // 调用选择回调
        onSkillClick?.invoke(skill)

        // 如果是子悬浮窗，通知回调后自动关闭整个弹窗链
        if (isSubSheet) {
            // The parent is dismissed first through this callback, then this sheet.
            onSubSheetDismissed?.invoke(skill)
            dismiss()
            return
        }

        // A top-level selection simply closes the sheet after the listener runs.
        dismiss()
    }

    private fun openSubSheet(parentSkill: SkillItem) {
        // 创建子悬浮窗，标题为技能名字
        val subSheet = SkillListBottomSheet.create(
            skills = parentSkill.embeddedSkills,
            title = parentSkill.displayName,
            isSubSheet = true
        )
        // Only the skill listener is passed on; the plugin listener and dismiss callback stay with
        // the parent.
        subSheet.onSkillClick = onSkillClick
        subSheet.onSubSheetDismissed = {
            // 子悬浮窗关闭时，层层关闭父级弹窗
            dismiss()
        }
        // show commits a fragment transaction that runs later, so the view is usually not created
        // yet and the updateSkills call below parks the list as pending.
        subSheet.show(parentFragmentManager, "SubSkillListBottomSheet")

        // 设置数据，若子悬浮窗视图尚未创建则暂存
        subSheet.updateSkills(parentSkill.embeddedSkills)

        // 记录子悬浮窗引用
        this.subSheet = subSheet
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 如果有子悬浮窗，一起关闭
        subSheet?.dismissAllowingStateLoss()
        // Cleared so that a later dismissal does not touch the same nested sheet again.
        subSheet = null
        // Runs on every dismissal, whatever triggered it.
        dismissCallback?.invoke()
    }

    /**
     * Repeats expandSheet, which also covers the case where the sheet container was not found
     * during onViewCreated.
     */
    override fun onStart() {
        super.onStart()
        // 展开底部弹窗并设置高度
        expandSheet()
    }

    companion object {
        /**
         * Sets fields directly on the new instance; show it afterwards and attach listeners before
         * the user can tap.
         */
        fun create(
            skills: List<SkillItem> = emptyList(),
            plugins: List<PluginItem> = emptyList(),
            title: String = "技能与套件",
            isSubSheet: Boolean = false
        ): SkillListBottomSheet {
            val sheet = SkillListBottomSheet()
            sheet.skills = skills
            sheet.plugins = plugins
            sheet.title = title
            sheet.isSubSheet = isSubSheet
            return sheet
        }
    }

    // 设置选择监听器
    fun setSkillSelectListener(listener: (SkillItem) -> Unit) {
        this.onSkillClick = listener
    }

    // 设置套件选择监听器
    fun setPluginSelectListener(listener: (PluginItem) -> Unit) {
        this.onPluginClick = listener
    }

    // 设置关闭回调
    fun setDismissCallback(callback: () -> Unit) {
        this.dismissCallback = callback
    }

    /**
     * Before onViewCreated, the list is parked in pendingSkills; afterwards the loading view is
     * hidden and all rows are rebuilt from both lists.
     */
    fun updateSkills(newSkills: List<SkillItem>) {
        skills = newSkills
        if (adapter != null) {
            showList()
            adapter?.submitRows(buildAdapterItems())
        } else {
            pendingSkills = newSkills
        }
    }

    /**
     * Same flow as updateSkills, for the plugin group.
     */
    fun updatePlugins(newPlugins: List<PluginItem>) {
        plugins = newPlugins
        if (adapter != null) {
            showList()
            adapter?.submitRows(buildAdapterItems())
        } else {
            pendingPlugins = newPlugins
        }
    }

    /**
     * Only called once data arrives; until then the visibilities defined by the layout stay.
     */
    private fun showList() {
        loadingView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }
}
