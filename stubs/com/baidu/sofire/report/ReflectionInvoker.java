// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): calls a named
// method of a plug-in object by reflection.
package com.baidu.sofire.report;

import java.lang.reflect.Method;

public final class ReflectionInvoker {
    private ReflectionInvoker() {
    }

    public static Object invoke(Object target, String method, Class<?>[] paramTypes, Object... params) throws Exception {
        Method m = target.getClass().getMethod(method, paramTypes);
        return m.invoke(target, params);
    }
}
