// Stand-in for the Poly cashier SDK's pending lifecycle action (com.baidu.poly.controller.event.LifeEvent): events are
// equal when their actions are, so LifeEventController can remove one by its action.
package com.baidu.poly.controller.event;

import android.text.TextUtils;

public class LifeEvent {
    private final String action;

    public LifeEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LifeEvent && TextUtils.equals(action, ((LifeEvent) o).action);
    }

    @Override
    public int hashCode() {
        return action == null ? 0 : action.hashCode();
    }
}
