/*
 * Shows a bottom sheet with one tappable row per cycle type, with the given type marked as
 * selected; tapping a row reports that type and closes the sheet. The companion builds a separate
 * sheet with a value picker and a unit picker, where the allowed range follows the chosen unit and
 * confirming reports both values. The two enums carry the labels shown here and are shared with
 * the form and the cron conversion.
 */
package com.baidu.dumate.module.schedule.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 定时任务的重复周期选择面板：列出全部周期类型，点选即回调并关闭。
 * 固定间隔的数值与单位由 [showInterval] 选择。周期类型和间隔单位也供创建表单与 cron 转换共用。
 */
class ScheduleTaskCycleBottomSheet(
    context: Context,
    selected: CycleType,
    onCycleTypeSelected: (CycleType) -> Unit,
) : BottomSheetDialog(context) {

    /** valueLabel 是表单「重复」一行显示的文字 */
    enum class CycleType(val valueLabel: String) {
        /**
         * The declaration order here is the order of the rows in the sheet.
         */
        FixedInterval("固定间隔"),
        Hourly("每小时"),
        Daily("每天"),
        Weekly("每周"),
        Monthly("每月"),
    }

    /** label 接在间隔数值之后显示，如「30分钟」 */
    enum class IntervalUnit(val label: String) {
        /**
         * Ordinals index the unit picker, so the declaration order is both the display order and
         * how unitPicker.value maps back to a unit.
         */
        Minute("分钟"),
        Hour("小时"),
    }

    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        CycleType.values().forEach { type ->
            list.addView(row(context, type.valueLabel, type == selected) {
                onCycleTypeSelected(type)
                // The sheet is dismissed after the callback, whatever the callback does.
                dismiss()
            })
        }
        setContentView(list)
    }

    companion object {
        private fun row(context: Context, text: String, selected: Boolean, onClick: () -> Unit) = TextView(context).apply {
            this.text = text
            textSize = 16f
            gravity = Gravity.CENTER
            isSelected = selected
            // Converts 16dp to pixels, so a density of 3.0 gives 48px of padding on each side.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { onClick() }
        }

        /**
         * 间隔选择：数值与单位两列，确认后回调。小时可选 1..23，分钟 1..60，与表单的取值范围一致。
         */
        fun showInterval(
            context: Context,
            value: Int,
            unit: IntervalUnit,
            onIntervalSelected: (Int, IntervalUnit) -> Unit,
        ): BottomSheetDialog {
            val dialog = BottomSheetDialog(context)
            val units = IntervalUnit.values()
            val valuePicker = NumberPicker(context)
            val unitPicker = NumberPicker(context).apply {
                minValue = 0
                maxValue = units.size - 1
                displayedValues = units.map { it.label }.toTypedArray()
                this.value = unit.ordinal
            }
            fun applyRange() {
                valuePicker.minValue = 1
                // Hour allows 1..23 and Minute 1..60; NumberPicker clamps its value when the
                // maximum shrinks, so 45 minutes switched to hours becomes 23.
                valuePicker.maxValue = if (units[unitPicker.value] == IntervalUnit.Hour) 23 else 60
            }
            // The range must be set before the value, because NumberPicker clamps into its default
            // 0..0 range and a value of 30 set first would become 0.
            applyRange()
            valuePicker.value = value
            unitPicker.setOnValueChangedListener { _, _, _ -> applyRange() }
            val pickers = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                addView(valuePicker)
                addView(unitPicker)
            }
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(pickers)
                addView(row(context, "确定", false) {
                    // Both pickers are read at confirm time, so the reported pair reflects any
                    // clamping.
                    onIntervalSelected(valuePicker.value, units[unitPicker.value])
                    dialog.dismiss()
                })
            }
            dialog.setContentView(content)
            dialog.show()
            return dialog
        }
    }
}
