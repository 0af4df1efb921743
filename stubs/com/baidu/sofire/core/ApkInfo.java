// Stand-in for a piece of the sofire security SDK (Baidu security SDK, not served): a loaded plug-in's
// description. No plug-in is loaded in this build.
package com.baidu.sofire.core;

public class ApkInfo {
    public String key;
    public String versionName;
    public String apkMD5;
    public String libPath;
    public String pkgPath;
    public String es;
    public ClassLoader classLoader;
}
