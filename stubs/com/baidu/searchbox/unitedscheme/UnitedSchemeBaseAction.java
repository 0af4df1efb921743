// Stand-in for the searchbox "united scheme" action base (Baidu SDK, not served): one named action
// of a dispatcher.
package com.baidu.searchbox.unitedscheme;

import android.content.Context;

public abstract class UnitedSchemeBaseAction<D extends UnitedSchemeAbsDispatcher> {
    protected final D dispatcher;

    public UnitedSchemeBaseAction(D dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** The path segment that selects this action. */
    public abstract String getActionName();

    public abstract boolean handle(Context context, UnitedSchemeEntity entity, CallbackHandler handler);
}
