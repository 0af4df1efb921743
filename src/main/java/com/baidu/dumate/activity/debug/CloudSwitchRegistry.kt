/*
 * Holds a fixed list of seven CloudToggle entries, each pairing a key with getter and setter
 * lambdas on a ChatFeatures flag. Values are read and written through SharedPrefsStore under the
 * prefix plus the key, with defaultValue as the fallback when nothing is stored. setOverride
 * writes the preference and then pushes the value into ChatFeatures through the toggle's setter,
 * while getStoredOverride reads storage only and leaves ChatFeatures untouched.
 */
package com.baidu.dumate.activity.debug

import chat.ChatFeatures
import com.baidu.dumate.store.SharedPrefsStore

/**
 * 问答界面渲染相关的调试开关清单。
 *
 * 每个开关的本地值以 `"chat_rendering_flag_" + key` 持久化，设值后同步到对应的 [ChatFeatures] 开关。
 */
object CloudSwitchRegistry {

    /**
     * Every default here is true, so countOverridden counts a toggle only after false has been
     * stored for it.
     */
    private val toggles: List<CloudToggle> = listOf(
        CloudToggle(
            key = "frame_paced",
            title = "事件队列 + 帧驱动 drain",
            desc = "Choreographer 帧驱动消费流式事件",
            defaultValue = true,
            get = { ChatFeatures.isStreamingEnabled },
            set = { ChatFeatures.isStreamingEnabled = it },
        ),
        CloudToggle(
            key = "async_diff",
            title = "异步 DiffUtil",
            desc = "列表 Diff 在后台线程计算",
            defaultValue = true,
            get = { ChatFeatures.isRenderingEnabled },
            set = { ChatFeatures.isRenderingEnabled = it },
        ),
        CloudToggle(
            key = "stream_printer",
            title = "逐字打字机",
            desc = "正文走 stream-print 逐字揭示，关闭时整段落地",
            defaultValue = true,
            get = { ChatFeatures.isAutoSaveEnabled },
            set = { ChatFeatures.isAutoSaveEnabled = it },
        ),
        CloudToggle(
            key = "stream_atomic_block_fade",
            title = "原子块淡入",
            desc = "公式 / 图片 / 表格 240ms 淡入，关闭时 pop 出现",
            defaultValue = true,
            get = { ChatFeatures.isScrollEnabled },
            set = { ChatFeatures.isScrollEnabled = it },
        ),
        CloudToggle(
            key = "markdown_table_auto_column_width",
            title = "表格按内容算列宽",
            desc = "关闭时回退等分列宽 + match_parent",
            defaultValue = true,
            get = { ChatFeatures.isCacheEnabled },
            set = { ChatFeatures.isCacheEnabled = it },
        ),
        CloudToggle(
            key = "stream_table_row_fade",
            title = "表格逐行渐现",
            desc = "关闭时表格整块即时展示",
            defaultValue = true,
            get = { ChatFeatures.isAnimationEnabled },
            set = { ChatFeatures.isAnimationEnabled = it },
        ),
        CloudToggle(
            key = "smooth_bottom_scroll",
            title = "平滑贴底跟随",
            desc = "关闭时回退瞬时 scrollBy 贴底",
            defaultValue = true,
            get = { ChatFeatures.isHistoryEnabled },
            set = { ChatFeatures.isHistoryEnabled = it },
        ),
    )

    fun init() {}

    /** 当前在清单中的开关（用于列表渲染）。 */
    fun getToggles(): List<CloudToggle> = toggles

    /**
     * 当前处于本地覆盖状态的开关数量。判定标准是"持久化值是否与默认值不同"。
     */
    fun countOverridden(): Int = toggles.count { toggle ->
        getStoredOverride(toggle) != toggle.getDefaultValue()
    }

    /** 读取持久化的值，未写过时取默认值。 */
    fun getStoredOverride(toggle: CloudToggle): Boolean {
        // For example, key frame_paced is read as chat_rendering_flag_frame_paced; if it was never
        // written, the default true is returned and the toggle is not counted as overridden.
        return SharedPrefsStore.getInstance().decodeBoolean(
            null,
            "chat_rendering_flag_" + toggle.getKey(),
            toggle.getDefaultValue(),
        )
    }

    /**
     * 持久化本地值，并同步到 [ChatFeatures]。
     */
    fun setOverride(toggle: CloudToggle, value: Boolean) {
        // Storing a value equal to the default still writes the key, but countOverridden then
        // stops counting it. Writing the default is therefore the way to revert a toggle, since
        // there is no clearing path.
        SharedPrefsStore.getInstance().encodeBoolean(
            null,
            "chat_rendering_flag_" + toggle.getKey(),
            value,
        )
        // 把新值同步给对应的 ChatFeatures 开关。
        toggle.getSetter().invoke(value)
    }

    /** 单个渲染开关描述。 */
    class CloudToggle(
        private val key: String,
        val title: String,
        val desc: String,
        private val defaultValue: Boolean,
        private val get: () -> Boolean,
        private val set: (Boolean) -> Unit,
    ) {

        fun getKey(): String = key

        fun getDefaultValue(): Boolean = defaultValue

        /**
         * Exposes the set lambda so setOverride can push the new value into the matching
         * ChatFeatures flag.
         */
        fun getSetter(): (Boolean) -> Unit = set
    }
}
