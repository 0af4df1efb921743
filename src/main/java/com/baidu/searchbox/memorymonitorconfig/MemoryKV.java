/*
 * Provides the single key-value store named memory_config, built on UniKV, and the key names and
 * string defaults for memory monitoring. Keys are namespaced as action + "_" + key through
 * getStringWrapper and putStringWrapper. ConfigListener writes these keys from server payloads,
 * and MemoryInfoUtils reads the thresholds back and parses them as floats.
 */
package com.baidu.searchbox.memorymonitorconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.android.util.UniKV;

public class MemoryKV extends UniKV {
    /**
     * Store name handed to UniKV by the private constructor.
     */
    public static final String PREF_NAME = "memory_config";

    /**
     * Every value is held as a string; readers parse numbers themselves, so a non-numeric
     * threshold makes calculateMemLevel return null.
     */
    public static final class Constants {
        public static final String ACTION = "mem_config";
        public static final String VERSION = "version";
        public static final String DEFAULT_VERSION_VALUE = "0";//默认的版本配置
        public final static String SWITCH = "switch"; //内存管控开关
        public final static String SWITCH_CLOSE_DEFAULT = "0"; //默认情况下，内存管控开关为关闭状态
        public final static String SWITCH_OPEN = "1"; //内存管控开关打开状态

        //内存水位阈值相关配置
        public final static String VM_SIZE_THRESHOLD = "vm_size_threshold"; // VmSize的危险阈值key
        public final static String VM_SIZE_WARNING_THRESHOLD = "vm_size_warning_threshold";  // VmSize的告警阈值key
        public final static String JAVA_HEAP_THRESHOLD = "java_heap_threshold";  // JavaHeap的危险阈值key
        public final static String JAVA_HEAP_WARNING_THRESHOLD = "java_heap_warning_threshold"; // JavaHeap的告警阈值key
        public final static String DEFAULT_VM_SIZE_THRESHOLD = "3.6"; // VmSize的默认危险阈值 单位为GB
        public final static String WARNING_VM_SIZE_THRESHOLD = "3.4"; //VmSize的默认告警阈值，单位为GB
        /**
         * Java heap thresholds are ratios of used to max heap, so they are compared directly
         * without scaling.
         */
        public final static String DEFAULT_JAVA_HEAP_THRESHOLD = "0.85"; //JAVA堆使用率的默认危险阈值
        public final static String WARNING_JAVA_HEAP_THRESHOLD = "0.75"; //JAVA堆使用率的默认告警阈值

        //内存管控相关的配置
        public final static String MEMORY_CTRL_SWITCH = "memory_ctrl_switch"; // 内存管控开关
        public final static String MEMORY_CTRL_PERIOD = "memory_ctrl_period"; // 内存管控的时间间隔
        public final static String MEMORY_CTRL_BACK_PERIOD = "memory_ctrl_back_period"; // 退后台后内存管控的时间间隔
        public final static String MEMORY_WATERLEVEL_PERIOD = "memory_waterlevel_period"; // 内存水位监控的时间间隔
        public final static String MEMORY_WATERLEVEL_BACK_TIMES = "memory_waterlevel_back_times"; // 内存水位监控的回退次数
        /**
         * Shares the closed value "0" with the general switch.
         */
        public final static String DEFAULT_MEMORY_CTRL_SWITCH = SWITCH_CLOSE_DEFAULT; // 默认内存管控开关为关闭状态
        public final static String DEFAULT_MEMORY_CTRL_PERIOD = "30"; // 默认内存管控时间间隔
        public final static String DEFAULT_MEMORY_CTRL_BACK_PERIOD = "60"; // 默认内存管控退后台后时间间隔
        public final static String DEFAULT_MEMORY_WATERLEVEL_PERIOD = "60"; // 默认内存水位监控时间间隔
        public final static String DEFAULT_MEMORY_WATERLEVEL_BACK_TIMES = "5"; // 默认内存水位监控回退次数
    }

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private MemoryKV() {
        super(PREF_NAME);
    }

    public static MemoryKV getInstance() {
        return MemoryKV.Holder.SINSTANCE;
    }

    /**
     * The JVM initializes Holder once, on first access through getInstance, which creates the
     * instance lazily without explicit locking.
     */
    public static final class Holder {
        private static final MemoryKV SINSTANCE = new MemoryKV();

        private Holder() {
        }
    }

    /**
     * Example: action "mem_config" and key "version" give "mem_config_version".
     */
    private String getWrapperKey(@NonNull String action, @NonNull String key) {
        return action + "_" + key;
    }

    public String getStringWrapper(@NonNull String action, @NonNull String key, @NonNull String defValue) {
        return this.getString(getWrapperKey(action, key), defValue);
    }

    /**
     * The value may be null and is passed to putString unchanged.
     */
    public void putStringWrapper(@NonNull String action, @NonNull String key, @Nullable String value) {
        this.putString(getWrapperKey(action, key), value);
    }

}
