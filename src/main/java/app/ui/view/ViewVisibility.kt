package app.ui.view

import android.view.View

/**
 * View 显隐状态扩展。
 *
 * 作用：
 * - 这些方法只修改 `visibility`，不负责任何业务状态协调。
 * - 仅在值真正变化时写入 `View`。
 */
fun View.hide(): View {
    // Skipping the write when the value already matches avoids redundant visibility updates;
    // returning this allows chaining.
    if (visibility != View.GONE) visibility = View.GONE
    return this
}

fun View.show(): View {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
    return this
}
