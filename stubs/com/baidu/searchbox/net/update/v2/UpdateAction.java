// Stand-in for the searchbox config-update registration annotation (Baidu SDK, not served).
package com.baidu.searchbox.net.update.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface UpdateAction {
    String action();

    String module();
}
