package com.baidu.dumate.bridge

/**
 * 绑定单个 key 的 one-shot flag —— 在同一 key 的 send/receive 间传递一次性信号，
 * 多余的 receive 不会重复触发。
 *
 * 设计点：
 *   - 绑定 key：flag state 只对绑定的 key 生效，其他 key 下的任何操作都是 no-op。
 *   - 三态：true（本次命中）/ false（本次已发射，不可重复）/ null（未设置）。
 *     这样 markTrue 就不会覆盖一次已经发出的 false，多 receive 不会重复触发。
 */
class SingleShotFlag {
    private var key: String? = null
    private var flag: Boolean? = null

    /** 绑定一个新 key。任何旧槽位被丢弃（无论之前 key 处于什么状态）。 */
    fun setKey(newKey: String?) {
        key = newKey
        // Binding resets the flag to unset, even when the new key equals the old one.
        flag = null
    }

    /**
     * send 侧记 flag：只在 expectedKey 非空、等于当前 key 且槽位为空时生效，返回 true。
     * 已处于 false（已发射）的 key 再 markTrue 不会覆盖。其余情况返回 null。
     */
    fun markTrue(expectedKey: String?): Boolean? {
        // A null expectedKey never marks, even when the bound key is null.
        if (expectedKey == null || key != expectedKey) return null
        if (flag != null) return null
        flag = true
        return true
    }

    /**
     * receive 侧消费：只在当前 key == expectedKey 时生效。
     * - 槽位为 true 或 null → 标记为 false 并返回 false
     * - 槽位为 false → 返回 null（已发射）
     * - key 不匹配 → 返回 null
     */
    fun consumeFalse(expectedKey: String?): Boolean? {
        // Unlike markTrue, a null expectedKey matches a null bound key: after setKey(null), the
        // first consumeFalse(null) returns false and the next returns null.
        if (key != expectedKey || flag == false) return null
        flag = false
        return false
    }
}
