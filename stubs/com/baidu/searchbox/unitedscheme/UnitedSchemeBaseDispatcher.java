// Stand-in for the searchbox "united scheme" dispatcher with registered actions (Baidu SDK, not
// served): actions are kept by their action name.
package com.baidu.searchbox.unitedscheme;

import java.util.HashMap;
import java.util.Map;

public abstract class UnitedSchemeBaseDispatcher extends UnitedSchemeAbsDispatcher {
    protected final Map<String, UnitedSchemeBaseAction<?>> schemeActionMap = new HashMap<>();

    public void regAction(UnitedSchemeBaseAction<?> action) {
        schemeActionMap.put(action.getActionName(), action);
    }
}
