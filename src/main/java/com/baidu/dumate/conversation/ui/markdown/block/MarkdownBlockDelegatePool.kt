/*
 * Keeps reusable block view delegates per Activity and per kind, keyed by the Activity's identity
 * hash. Each kind holds at most 12 delegates. obtain takes the most recently added delegate, or
 * builds a new one with the factory when none is pooled. prewarm and release add delegates only
 * for contexts that resolve to an Activity. release always recycles the delegate but pools it only
 * when its view is detached and there is room. clear drops all of one Activity's delegates at
 * once.
 */
package com.baidu.dumate.conversation.ui.markdown.block

import android.content.Context
import com.baidu.dumate.util.ActivityLookup
import kotlin.collections.ArrayDeque

/**
 * 按 Activity 的 Markdown [MarkdownBlockContainerView.BlockViewDelegate] 池。
 */
object MarkdownBlockDelegatePool {
    enum class Kind {
        TEXT,
        CODE,
        FORMULA,
        TABLE,
    }

    private const val MAX_POOLED = 12

    private val pools = HashMap<Int, HashMap<Kind, ArrayDeque<MarkdownBlockContainerView.BlockViewDelegate>>>()

    fun obtain(
        context: Context,
        kind: Kind,
        factory: () -> MarkdownBlockContainerView.BlockViewDelegate,
    ): MarkdownBlockContainerView.BlockViewDelegate =
        pools[poolKey(context)]?.get(kind)?.removeLastOrNull() ?: factory()

    fun clear(context: Context) {
        pools.remove(poolKey(context))
    }

    fun isPoolable(context: Context): Boolean = ActivityLookup.findActivity(context) != null

    fun poolKey(context: Context): Int {
        val activity = ActivityLookup.findActivity(context)
        // A context without an Activity is keyed by its own identity. prewarm and release never
        // store delegates for such a context, so obtain for it always falls back to the factory.
        return System.identityHashCode(activity ?: context)
    }

    fun prewarm(
        context: Context,
        kind: Kind,
        count: Int,
        factory: () -> MarkdownBlockContainerView.BlockViewDelegate,
    ) {
        if (!isPoolable(context)) return
        val perKind = pools.getOrPut(poolKey(context)) { HashMap() }
        val deque = perKind.getOrPut(kind) { ArrayDeque() }
        // A count of 20 gives a target of 12; if the deque already holds 5, then 7 are built. A
        // smaller count never removes existing entries.
        val target = count.coerceAtMost(MAX_POOLED)
        while (deque.size < target) {
            deque.addLast(factory())
        }
    }

    fun release(
        context: Context,
        kind: Kind,
        delegate: MarkdownBlockContainerView.BlockViewDelegate,
    ) {
        // Runs even when the delegate ends up not being pooled.
        delegate.recycle()
        // A view still attached to a parent is not pooled, since reusing it would mean adding it
        // to a second parent.
        if (delegate.view.parent != null) return
        if (!isPoolable(context)) return
        val perKind = pools.getOrPut(poolKey(context)) { HashMap() }
        val deque = perKind.getOrPut(kind) { ArrayDeque() }
        if (deque.size >= MAX_POOLED) return
        // Only delegates that actually enter the pool are reset.
        delegate.reset()
        deque.addLast(delegate)
    }
}
