// Stand-in for the searchbox "united scheme" dispatcher base (Baidu SDK, not served).
package com.baidu.searchbox.unitedscheme;

import android.content.Context;

public abstract class UnitedSchemeAbsDispatcher {
    public abstract String getDispatcherName();

    public abstract Class<? extends UnitedSchemeAbsDispatcher> getSubDispatcher(String path);

    public abstract boolean invoke(Context context, UnitedSchemeEntity entity, CallbackHandler handler);
}
