// Stand-in for the Baidu Android util memory helpers (Baidu SDK, not served): heap sizes from the
// runtime, RAM and process status from /proc, PSS from android.os.Debug. Sizes are in bytes, except
// the /proc/self/status values, which stay as the kernel writes them (kB).
package com.baidu.android.util.devices;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class MemoryUtils {
    private MemoryUtils() {
    }

    public static long getJavaMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getJavaTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getJavaUsedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long getNativeTotalMemory() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeUsedMemory() {
        return Debug.getNativeHeapAllocatedSize();
    }

    /** "Key: value unit" lines of /proc/self/status as key to value, e.g. VmSize to "123456". */
    public static Map<String, String> parseProcStatus() {
        return readProcFile("/proc/self/status");
    }

    public static long getTotalMemory() {
        return kbToBytes(readProcFile("/proc/meminfo").get("MemTotal"));
    }

    public static long getFreeMemory() {
        return kbToBytes(readProcFile("/proc/meminfo").get("MemFree"));
    }

    public static Debug.MemoryInfo getDebugMemoryInfo() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        return info;
    }

    private static long kbToBytes(String kb) {
        try {
            return kb == null ? 0 : Long.parseLong(kb) * 1024;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> readProcFile(String path) {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String[] value = line.substring(colon + 1).trim().split("\\s+");
                map.put(line.substring(0, colon).trim(), value[0]);
            }
        } catch (IOException e) {
            // Not readable here: an empty map.
        }
        return map;
    }
}
