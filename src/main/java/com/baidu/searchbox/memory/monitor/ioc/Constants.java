/*
 * String keys for the memory report JSON, plus the id it is submitted under; the grouped keys name
 * the nested objects and fields that WaterLevelMemoryTask writes.
 */
package com.baidu.searchbox.memory.monitor.ioc;

public class Constants {

    /**
     * The next seven keys are fields inside the object stored under KEY_VSS.
     */
    public final static String KEY_VSS = "vss";
    public final static String KEY_JAVA_MAX = "javaMax";
    public final static String KEY_JAVA_TOTAL= "javaTotal";
    public final static String KEY_JAVA_USED= "javaUsed";
    public final static String KEY_NATIVE_TOTAL= "nativeTotal";
    public final static String KEY_NATIVE_USED= "nativeUsed";
    public final static String KEY_VM_SIZE= "vmSize";
    public final static String KEY_VM_PEAK= "vmPeak";

    /**
     * KEY_PSS names the object holding the five pss keys that follow it.
     */
    public final static String KEY_PSS = "pss";
    public final static String KEY_JAVA_PSS = "javaPss";
    public final static String KEY_NATIVE_PSS = "nativePss";
    public final static String KEY_CODE_PSS = "codePss";
    public final static String KEY_GRAPHICS_PSS = "graphicsPss";
    public final static String KEY_TOTAL_PSS = "totalPss";

    /**
     * KEY_RAM names the object holding the KEY_USED and KEY_TOTAL fields.
     */
    public final static String KEY_RAM = "ram";
    public final static String KEY_USED = "used";
    public final static String KEY_TOTAL = "total";

    /**
     * KEY_OTHERS holds the thread count, fd count and uploaded file id, each written only when
     * non-empty.
     */
    public final static String KEY_OTHERS = "others";
    public final static String KEY_THREADS = "threads";
    public final static String KEY_FDS = "fds";
    public final static String KEY_FILE_ID="fileid";

    /**
     * KEY_TOPICS holds an array of objects, each with a name and a memInfo field.
     */
    public final static String KEY_TOPICS = "topics";
    public final static String KEY_TOPIC_NAME = "name";
    public final static String KEY_TOPIC_MEM_INFO = "memInfo";

    /**
     * Passed as the first argument of PerfFrame.submitPerformanceData.
     */
    public final static String UBC_MEMORY_ID = "3654"; //内存水位信息

}
