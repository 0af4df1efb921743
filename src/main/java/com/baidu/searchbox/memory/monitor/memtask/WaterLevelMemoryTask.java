/*
 * Task type 1 reads the cached memory data, packs it into a JSON payload and submits it through
 * PerfFrame. The payload has vss, pss, ram and others sections, plus a topics section when any
 * topic reports. onMemoryTask gates each upload by foreground state and a configurable limit on
 * background runs. When the config switch is on, uploadMemoryData may also upload the process
 * smaps file and record the returned file id in others. Static flags limit the smaps upload to at
 * most once per process.
 */
package com.baidu.searchbox.memory.monitor.memtask;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.util.devices.MemoryUtils;
import com.baidu.searchbox.aperf.bosuploaderstrategy.FileUploadStrategy;
import com.baidu.searchbox.aperf.param.CommonUtils;
import com.baidu.searchbox.appframework.BdBoxActivityManager;
import com.baidu.searchbox.config.AppConfig;
import com.baidu.searchbox.memory.monitor.impl.MemInfo;
import com.baidu.searchbox.memory.monitor.impl.TopicRuntime;
import com.baidu.searchbox.memory.monitor.ioc.Constants;
import com.baidu.searchbox.memory.monitor.ioc.IMemoryTaskRegister;
import com.baidu.searchbox.memory.monitor.ioc.ITopicInfo;
import com.baidu.searchbox.memory.monitor.utils.MemoryInfoUtils;
import com.baidu.searchbox.memorymonitorconfig.MemoryKV;
import com.baidu.searchbox.perfframe.PerfFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import k4.d_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterLevelMemoryTask implements IMemoryTaskRegister {

    private static final String UBC_DESCRIPTION = "内存水位信息";

    /**
     * Captured when the class loads and sent as the launch time in every submission.
     */
    private static long mProcessLaunchTime = System.currentTimeMillis();
    /**
     * Static, so once set by uploadFile it stays set for the rest of the process, across all
     * instances.
     */
    private static boolean isUploadSmaps = false;
    private static boolean isUploadHprof = false;
    /**
     * Read once when the instance is built; a later config change is not seen by this instance.
     */
    String memoryWaterLevelBackTimes =
            MemoryKV.getInstance().getStringWrapper("mem_config",
                    "memory_waterlevel_back_times", "5");

    /**
     * Counts background runs since the last foreground run.
     */
    private int backgroundCount = 0;
    private static final String SMAPS_PATH = "/proc/self/smaps";
    private static final String UBC_MEMORY_TYPE = "memory-analysis";
    private static final int MIN_COLLECT_BACK_TIMES = 5;

    @Override
    public int getTaskType() {
        return 1;
    }

    @Override
    public void onMemoryTask() {
        // The configured value can only raise the limit: "3" gives max(3, 5) = 5 and "10" gives
        // 10. A non-numeric value makes parseInt throw out of this method.
        int maxBackTime = Math.max(Integer.parseInt(memoryWaterLevelBackTimes), MIN_COLLECT_BACK_TIMES);

        // Any foreground run resets the count. With a limit of 5, the app uploads on five
        // background runs in a row, then skips until it has been in the foreground again.
        if (BdBoxActivityManager.isForeground()) {
            backgroundCount = 0;
        } else {
            if (backgroundCount >= maxBackTime) {
                return;
            }
            backgroundCount++;
        }
        uploadWaterLevelData();
    }

    private boolean isAllowedUploadFile() {
        String switchStr = MemoryKV.getInstance().getStringWrapper("mem_config",
                "switch", "0");
        // Only the exact string "1" enables file upload; the default "0" disables it.
        return "1".equals(switchStr);
    }

    /**
     * Returns the upload file id, or "" if smaps is missing, or null when there is nothing to
     * upload or a threshold fails to parse. The caller treats "" and null the same.
     */
    private String uploadFile(float vmSizeKb, float javaHeapUsage) {
        try {
            List<File> files = new ArrayList<>();
            String vmSizeThreshold = MemoryKV.getInstance().getStringWrapper("mem_config",
                    "vm_size_threshold","3.6");
            String javaHeapThreshold = MemoryKV.getInstance().getStringWrapper("mem_config",
                    "java_heap_threshold","0.85");
            // vmSizeKb is in KB, so the threshold is scaled from GB: the default 3.6 becomes 3.6 *
            // 1024 * 1024 = 3774873.6 KB.
            if (!isUploadSmaps && vmSizeKb > Float.parseFloat(vmSizeThreshold) * 1024 * 1024){
                File smapsFile = new File(SMAPS_PATH);
                if (!smapsFile.exists()){
                    return "";
                }
                files.add(smapsFile);
                isUploadSmaps = true;
            }

            if (!isUploadHprof && javaHeapUsage > Float.parseFloat(javaHeapThreshold)){
                isUploadHprof = true;
            }

            if (files.size() == 0){
                return null;
            }
            String fileId = CommonUtils.getLogId();
            FileUploadStrategy.getInstance().upload(files, fileId, UBC_MEMORY_TYPE, null);
            return fileId;
        }catch (NumberFormatException e){
            return null;
        }
    }

    /**
     * A JSONException stops building partway, but the payload built so far is still logged and
     * submitted.
     */
    public void uploadMemoryData(MemInfo memInfo) {
        if (memInfo == null) {
            Log.d("MemoryTask", "memInfo is null in uploadMemoryData");
            return;
        }

        JSONObject jsonData = new JSONObject();
        try {
            JSONObject vssJson = new JSONObject();
            jsonData.put(Constants.KEY_VSS, vssJson);
            vssJson.put(Constants.KEY_JAVA_MAX, String.valueOf(memInfo.getJavaHeapMax()));
            vssJson.put(Constants.KEY_JAVA_TOTAL, String.valueOf(memInfo.getJavaHeapTotal()));
            vssJson.put(Constants.KEY_JAVA_USED,String.valueOf(memInfo.getJavaHeapUsed()));
            vssJson.put(Constants.KEY_NATIVE_TOTAL,String.valueOf(memInfo.getNativeHeapTotal()));
            vssJson.put(Constants.KEY_NATIVE_USED,String.valueOf(memInfo.getNativeHeapUsed()));

            String vmSize = memInfo.getVmSize();
            if (!TextUtils.isEmpty(vmSize)) {
                vssJson.put(Constants.KEY_VM_SIZE,vmSize);
            }
            String vmPeak = memInfo.getVmPeak();
            if (!TextUtils.isEmpty(vmPeak)) {
                vssJson.put(Constants.KEY_VM_PEAK,vmPeak);
            }

            JSONObject pssJson = new JSONObject();
            jsonData.put(Constants.KEY_PSS, pssJson);
            pssJson.put(Constants.KEY_JAVA_PSS,memInfo.getDalvikPss());
            pssJson.put(Constants.KEY_NATIVE_PSS,memInfo.getNativePss());
            pssJson.put(Constants.KEY_CODE_PSS,memInfo.getCodePss());
            pssJson.put(Constants.KEY_GRAPHICS_PSS,memInfo.getGraphicsPss());
            pssJson.put(Constants.KEY_TOTAL_PSS,String.valueOf(memInfo.getTotalPss()));

            JSONObject ramJson = new JSONObject();
            jsonData.put(Constants.KEY_RAM, ramJson);
            ramJson.put(Constants.KEY_USED,String.valueOf(memInfo.getUsedRAM()));
            ramJson.put(Constants.KEY_TOTAL,String.valueOf(memInfo.getTotalRAM()));

            JSONObject othersJson = new JSONObject();
            jsonData.put(Constants.KEY_OTHERS, othersJson);
            String threads = memInfo.getThreads();
            if (!TextUtils.isEmpty(threads)) {
                othersJson.put(Constants.KEY_THREADS,threads);
            }
            String fds = memInfo.getFds();
            if (!TextUtils.isEmpty(fds)) {
                othersJson.put(Constants.KEY_FDS,fds);
            }
            String fileid ="";
            // Runs only when the switch is on and VmSize was read. vmSize must parse as a float,
            // because a NumberFormatException here is not caught by the JSONException handler.
            if (isAllowedUploadFile() && !TextUtils.isEmpty(vmSize)){
                // Fraction of the max Java heap in use; for example 170 MB used of 200 MB gives
                // 0.85, which does not exceed the default threshold.
                float javaHeapUsage = (float)(MemoryUtils.getJavaUsedMemory()) / (float)(MemoryUtils.getJavaMaxMemory());
                fileid = uploadFile(Float.parseFloat(vmSize),javaHeapUsage);
            }
            if(!TextUtils.isEmpty(fileid)){
                othersJson.put(Constants.KEY_FILE_ID,fileid);
            }

            // 业务的内存水位信息
            d_2<ITopicInfo> infoList =
                TopicRuntime.getInstance().getTopicInfos();
            if (infoList != null) {
                List<ITopicInfo> sources = infoList.getList();
                // The topics key is added only for a non-empty source list. Entries with an empty
                // name or memory info are skipped, so the array can still end up empty.
                if (sources != null && sources.size() != 0) {
                    JSONArray jsTopics = new JSONArray();
                    for (ITopicInfo t : sources) {
                        if (t != null && !TextUtils.isEmpty(t.getName()) &&
                                !TextUtils.isEmpty(t.getMemoryInfo())) {
                            JSONObject o = new JSONObject();
                            o.put(Constants.KEY_TOPIC_NAME, t.getName());
                            o.put(Constants.KEY_TOPIC_MEM_INFO, t.getMemoryInfo());
                            jsTopics.put(o);
                        }
                    }
                    jsonData.put(Constants.KEY_TOPICS, jsTopics);
                }
            }
        } catch (JSONException e) {
            Log.e("MemoryTask", "", e);
        }
        if(AppConfig.isDebug()){
            Log.i("MemoryTask",jsonData.toString());
        }
        // Asks PerfFrame to attach the main stack trace, page trace, and dynamic and static perf
        // data to this submission.
        PerfFrame perfFrame = new PerfFrame.Builder()
                .setNeedMainStackTrace(true)
                .setNeedPageTrace(true)
                .setNeedDynamicperf(true)
                .setNeedStaticperf(true)
                .create();
        perfFrame.submitPerformanceData(Constants.UBC_MEMORY_ID, UBC_MEMORY_TYPE,
                System.currentTimeMillis(),
                mProcessLaunchTime, UBC_DESCRIPTION,
                memInfo.getCurrentPage(), jsonData.toString());

    }

    /**
     * Sends the cached data to uploadMemoryData, so the upload reflects whatever was last cached
     * rather than a fresh read.
     */
    public void uploadWaterLevelData() {
        MemInfo memInfo = MemoryInfoUtils.getCacheMemoryData();
        uploadMemoryData(memInfo);
        if (AppConfig.isDebug()) {
            Log.d("MemoryTask", "run task uploadWaterLevelData");
        }
    }

}
