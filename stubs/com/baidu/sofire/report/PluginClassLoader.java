// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): a plug-in's
// class loader.
package com.baidu.sofire.report;

public class PluginClassLoader extends ClassLoader {
    public Class<?> loadPluginClass(String name) throws ClassNotFoundException {
        return loadClass(name);
    }
}
