/*
 * Fixes one history row's popup, selection callback, current-task flag, drawer and task in final
 * fields at construction. A later click therefore acts on the row this listener was built for. The
 * clicked view is forwarded unchanged as the last argument, and the listener keeps no other state.
 */
package com.baidu.dumate.chat.view;

import android.view.View;
import android.widget.PopupWindow;

import com.baidu.dumate.chat.model.DrawerItem;

import kotlin.jvm.functions.Function1;

/**
 * Routes the click to DuMateHistoryDrawerView.onDeleteMenuClick. It passes the popup, the
 * selection callback, the current-task flag and the task captured at construction.
 */
public final class HistoryItemClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;
    public final Function1 onSelect;
    public final boolean isCurrent;
    public final DuMateHistoryDrawerView drawerView;
    public final DrawerItem.Task task;

    public HistoryItemClickListener(PopupWindow popupWindow, Function1 onSelect, boolean isCurrent,
            DuMateHistoryDrawerView drawerView, DrawerItem.Task task) {
        this.popupWindow = popupWindow;
        this.onSelect = onSelect;
        this.isCurrent = isCurrent;
        this.drawerView = drawerView;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        DuMateHistoryDrawerView.onDeleteMenuClick(popupWindow, onSelect, isCurrent, drawerView, task, v);
    }
}
