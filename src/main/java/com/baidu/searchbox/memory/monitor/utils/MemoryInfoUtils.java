/*
 * Samples this process's and the device's memory state into a MemInfo snapshot and grades it into
 * a MemLevel using thresholds read from MemoryKV. getCurrentMemoryData collects Java and native
 * heap figures, VmSize, VmPeak and Threads from MemoryUtils.parseProcStatus, RAM totals, the
 * system low-memory flag, a PSS breakdown and the last tracked page. It then grades the snapshot
 * with calculateMemLevel and stores it in sMemInfoCache. getCacheMemoryData serves that shared
 * cached snapshot until it is ten seconds old and then samples again.
 */
package com.baidu.searchbox.memory.monitor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.util.devices.MemoryUtils;
import com.baidu.searchbox.aperf.param.CommonUtils;
import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.impl.MemInfo;
import com.baidu.searchbox.memory.monitor.impl.MemLevel;
import com.baidu.searchbox.memorymonitorconfig.MemoryKV;
import com.baidu.searchbox.track.Track;
import com.baidu.searchbox.track.ui.TrackUI;

import java.util.Map;

public class MemoryInfoUtils {
    /**
     * Age in milliseconds (10 s) at which the cached snapshot counts as stale, measured from the
     * snapshot's dataCurrentTime.
     */
    private static final Long MEMINFO_VALIDTIME = 10 * 1000L;
    private static final String TAG = "Monitor-Utils";
    private static MemInfo sMemInfoCache = null;

    /**
     * Starts at Normal and applies three checks in turn: VmSize against GB thresholds, Java heap
     * usage ratio, and the system low-memory flag, which forces Danger. Returns null when info is
     * null or when VmSize or a stored threshold is not a parsable float.
     */
    public static MemLevel calculateMemLevel(MemInfo info) {
        if (info == null) {
            return null;
        }
        try {
            MemLevel level = MemLevel.Normal;
            // The VmSize check is skipped on 64-bit processes and when VmSize is empty, so only
            // the later checks can raise the level there.
            if (!TextUtils.isEmpty(info.getVmSize()) && !CommonUtils.is64Bit()) {
                String dangerThreshold = MemoryKV.getInstance().getStringWrapper(MemoryKV.Constants.ACTION,
                        MemoryKV.Constants.VM_SIZE_THRESHOLD, MemoryKV.Constants.DEFAULT_VM_SIZE_THRESHOLD);
                String warningThreshold = MemoryKV.getInstance().getStringWrapper(MemoryKV.Constants.ACTION,
                        MemoryKV.Constants.VM_SIZE_WARNING_THRESHOLD, MemoryKV.Constants.WARNING_VM_SIZE_THRESHOLD);
                // The VmSize thresholds are stored in GB, so they are scaled by 1024*1024 before
                // comparing: the default 3.6 becomes 3774873.6 and 3.4 becomes 3565158.4; a VmSize
                // between them is Warning. Danger is tested first, so a warning threshold at or
                // above the danger one leaves no Warning range.
                float tmp = 1024 * 1024;
                if (Float.parseFloat(info.getVmSize()) > Float.parseFloat(dangerThreshold) * tmp) {
                    level = MemLevel.Danger;
                } else if (Float.parseFloat(info.getVmSize()) > Float.parseFloat(warningThreshold) * tmp) {
                    level = MemLevel.Warning;
                }
            }
            // Needs both heap figures above zero, which also keeps the division below from using a
            // zero max.
            if (info.getJavaHeapUsed() > 0 && info.getJavaHeapMax() > 0) {
                String dangerThreshold = MemoryKV.getInstance().getStringWrapper(MemoryKV.Constants.ACTION,
                        MemoryKV.Constants.JAVA_HEAP_THRESHOLD, MemoryKV.Constants.DEFAULT_JAVA_HEAP_THRESHOLD);
                String warningThreshold = MemoryKV.getInstance().getStringWrapper(MemoryKV.Constants.ACTION,
                        MemoryKV.Constants.JAVA_HEAP_WARNING_THRESHOLD, MemoryKV.Constants.WARNING_JAVA_HEAP_THRESHOLD);
                // Used over max heap, e.g. 180 of 200 gives 0.9, above the default 0.85, so
                // Danger; 160 of 200 gives 0.8, which is Warning with the default 0.75.
                float rate = (float) info.getJavaHeapUsed() / info.getJavaHeapMax();
                if (rate > Float.parseFloat(dangerThreshold)) {
                    level = MemLevel.Danger;
                } else if (rate > Float.parseFloat(warningThreshold) && level.getLevel() <= MemLevel.Warning.getLevel()) {
                    level = MemLevel.Warning;
                }
            }
            // The system's low-memory flag overrides both threshold checks.
            if (level != MemLevel.Danger && info.isLowMemory()) {
                level = MemLevel.Danger;
            }
            return level;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Example: a snapshot taken at t=0 is returned for calls up to t=9999 ms; a call at t=10000 ms
     * samples anew. The first call always samples, because the cache starts null.
     */
    public static MemInfo getCacheMemoryData() {
        if (sMemInfoCache == null || System.currentTimeMillis() - sMemInfoCache.getDataCurrentTime() >= MEMINFO_VALIDTIME) {
            sMemInfoCache = getCurrentMemoryData();
        }
        return sMemInfoCache;
    }

    /**
     * 业务流程中需要去获取数据使用 尽量别用毫秒级的频率来查看数据
     */
    public static MemInfo getCurrentMemoryData() {
        long javaHeapUsed;
        long javaHeapMax;
        long javaHeapTotal;
        // Taken before any sampling, so the cache age counts from the start of collection.
        long dataCurrentTime = System.currentTimeMillis();
        long nativeHeapAllocated;
        long nativeHeapSize;
        String threads;
        String fds;
        String vmSize;
        String vmPeak;
        String dalvikPss;
        String nativePss;
        String codePss;
        String graphicsPss;
        String totalPss;
        long totalRAM;
        long usedRAM;
        Boolean isLowMemory;
        javaHeapMax = MemoryUtils.getJavaMaxMemory();
        javaHeapTotal = MemoryUtils.getJavaTotalMemory();
        javaHeapUsed = MemoryUtils.getJavaUsedMemory();

        nativeHeapSize = MemoryUtils.getNativeTotalMemory();
        nativeHeapAllocated = MemoryUtils.getNativeUsedMemory();

        Map<String, String> parseMap = MemoryUtils.parseProcStatus();
        vmSize = parseMap.get("VmSize");
        vmPeak = parseMap.get("VmPeak");

        totalRAM = MemoryUtils.getTotalMemory();
        // Used RAM is derived as total minus free rather than read directly.
        usedRAM = totalRAM - MemoryUtils.getFreeMemory();

        ActivityManager activityManager =
                (ActivityManager) AppRuntime.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills mi in place; only its lowMemory flag is kept.
        activityManager.getMemoryInfo(mi);
        isLowMemory = mi.lowMemory;

        threads = parseMap.get("Threads");
        fds = String.valueOf(CommonUtils.getCurrentFdSize());

        Debug.MemoryInfo debugMemoryinfo = MemoryUtils.getDebugMemoryInfo();
        dalvikPss = String.valueOf(debugMemoryinfo.dalvikPss);
        nativePss = String.valueOf(debugMemoryinfo.nativePss);
        codePss = debugMemoryinfo.getMemoryStat("summary.code");
        graphicsPss = debugMemoryinfo.getMemoryStat("summary.graphics");
        totalPss = String.valueOf(debugMemoryinfo.getTotalPss());
        // The page name prefers the fragment page, falls back to the activity page, and stays
        // empty when neither is set or nothing is tracked.
        String currentPageName = "";
        TrackUI trackUI = Track.getInstance().getLastTrackUI();
        if (trackUI != null) {
            if (!TextUtils.isEmpty(trackUI.getFragmentPage())) {
                currentPageName = trackUI.getFragmentPage();
            } else if (!TextUtils.isEmpty(trackUI.getActivityPage())) {
                currentPageName = trackUI.getActivityPage();
            }
        }

        MemInfo MemInfo = new MemInfo.Builder()
                .setDataCurrentTime(dataCurrentTime)
                .setJavaHeapUsed(javaHeapUsed)
                .setJavaHeapTotal(javaHeapTotal)
                .setJavaHeapMax(javaHeapMax)
                .setNativeHeapUsed(nativeHeapAllocated)
                .setNativeHeapTotal(nativeHeapSize)
                .setDalvikPss(dalvikPss)
                .setNativePss(nativePss)
                .setCodePss(codePss)
                .setGraphicsPss(graphicsPss)
                .setTotalPss(totalPss)
                .setUsedRAM(usedRAM)
                .setTotalRAM(totalRAM)
                .setVmSize(vmSize)
                .setVmPeak(vmPeak)
                .setThreads(threads)
                .setFds(fds)
                .setTrackUIs(Track.getInstance().getAllTrackUIs())
                .setCurrentPage(currentPageName)
                .setIsLowMemory(isLowMemory)
                .build();
        // The level is computed after building because calculateMemLevel reads the built MemInfo;
        // it may be null when a threshold or VmSize does not parse.
        MemInfo.setMemLevel(calculateMemLevel(MemInfo));
        // Refreshing the cache here means getCacheMemoryData reuses this sample for the next ten
        // seconds, even when this method was called directly.
        sMemInfoCache = MemInfo;
        if (AppConfig.isDebug()) {
            Log.d(TAG, MemInfo.toString());
        }
        return MemInfo;
    }
}
