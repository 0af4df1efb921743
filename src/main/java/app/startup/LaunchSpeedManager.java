/*
 * Collects app launch timing: fixed time points held in long fields, environment tags in env, and
 * per-module begin/end pairs in moduleTime. Every time field uses -1 to mean "not yet recorded",
 * and the mark methods keep only the first value they see. Module and env writes go through guards
 * that do nothing once reported is true. reportIfReady runs after the framework end, content end
 * and first-idle times are all set, usually from the first idle callback. It adds default env tags
 * and a final app span, sets reported, then assembles keyTimePoint, env and modules into one JSON
 * object.
 */
package app.startup;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.dumate.DuMateApplication;
import com.baidu.tzeditor.base.utils.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchSpeedManager {

    /**
     * Created lazily by getInstance on its first call. The same instance is returned after that.
     */
    public static LaunchSpeedManager instance;

    // fork 进程时间
    public long processStartTimeN = -1;
    // fork 进程时间
    public long processStartTime = -1;

    // 启动开始的手机系统时间
    public long appCreateTime = -1;

    //进入到主页面的时间
    public long mainEnd = -1;

    public long pageCreateTime = -1;
    // TTFLC : Time to first layout calculated 单位 ms
    public long pageFrameworkEndTime = -1;
    // TTFMP : Time to first meaningful paint 单位 ms
    public long pageContentEndTime = -1;
    // TTI : Time to interactive 单位 ms
    public long mainThreadFirstIdleTime = -1;
    /**
     * Taken with SystemClock.elapsedRealtime at the same moment as mainThreadFirstIdleTime. It
     * counts time since boot, while the other field holds wall-clock time.
     */
    public long mainThreadFirstIdleElapsedRealtime = -1;
    //启动项环境变量项，如是否为首次启动、网络类型
    public JSONObject env = new JSONObject();
    //启动耗时项模块
    public JSONObject moduleTime = new JSONObject();

    /**
     * Once true, the module and env methods return at once. This keeps the data fixed after
     * reportIfReady has assembled it.
     */
    public volatile boolean reported;


    public static LaunchSpeedManager getInstance() {
        if (instance == null) {
            instance = new LaunchSpeedManager();
        }
        return instance;
    }

    public void markPageCreateTime() {
        if (pageCreateTime == -1) {
            pageCreateTime = System.currentTimeMillis();
        }
    }

    /**
     * Registered as an IdleHandler by awaitFirstIdle. The -1 check means only the first idle
     * moment is stored. reportIfReady is tried here because the idle time is often the last of the
     * three required times to arrive.
     */
    private boolean onMainThreadIdle() {
        if (mainThreadFirstIdleTime == -1) {
            mainThreadFirstIdleTime = System.currentTimeMillis();
            mainThreadFirstIdleElapsedRealtime = SystemClock.elapsedRealtime();

            reportIfReady();
        }
        // 只需记录首次空闲，返回 false 移除 IdleHandler
        return false;
    }

    /**
     * Returns moduleTime[module][node] and creates either missing level as an empty object. Later
     * calls with the same names therefore reach the same node, and begin and end values land
     * together.
     */
    public final JSONObject getModuleNode(String module, String node) throws JSONException {
        JSONObject moduleObj = moduleTime.optJSONObject(module);
        if (moduleObj == null) {
            moduleObj = new JSONObject();
            moduleTime.put(module, moduleObj);
        }
        JSONObject nodeObj = moduleObj.optJSONObject(node);
        if (nodeObj == null) {
            nodeObj = new JSONObject();
            moduleObj.put(node, nodeObj);
        }
        return nodeObj;
    }

    public void beginModuleTime(String module, String node) {
        if (reported) {
            return;
        }
        try {
            JSONObject nodeObj = getModuleNode(module, node);
            // If a begin time is already present, it is kept, so repeated begin calls do not move
            // the start.
            if (!nodeObj.has("beginTime")) {
                nodeObj.put("beginTime", String.valueOf(System.currentTimeMillis()));
            }
        } catch (JSONException e) {
        }
    }

    public void recordModuleSpan(String module, String node, long start, long end) {
        if (reported) {
            return;
        }

        long duration = end - start;
        // Spans under 10 ms are dropped. For example, start 1000 and end 1005 give 5 and record
        // nothing.
        if (duration < 10) {
            return;
        }

        try {
            JSONObject nodeObj = getModuleNode(module, node);
            if (!nodeObj.has("beginTime")) {
                nodeObj.put("beginTime", String.valueOf(start));
            }
            if (!nodeObj.has("endTime")) {
                nodeObj.put("endTime", String.valueOf(end));
            }
        } catch (JSONException e) {
        }
    }

    public void endModuleTime(String module, String node) {
        if (reported) {
            return;
        }

        long endTime = System.currentTimeMillis();
        try {
            JSONObject nodeObj = getModuleNode(module, node);
            // An endTime already set by an earlier end call or by recordModuleSpan is left as it
            // is.
            if (nodeObj.has("endTime")) {
                return;
            }

            String beginTimeStr = nodeObj.optString("beginTime");
            long beginTime = 0;
            try {
                if (!TextUtils.isEmpty(beginTimeStr)) {
                    beginTime = Long.parseLong(beginTimeStr);
                }
            } catch (NumberFormatException ignored) {
            }

            long duration = endTime - beginTime;
            // A node with no parsable begin time has beginTime 0 and is removed. A span under 10
            // ms is removed as well: begin 2000 ended at 2004 gives 4, so the node is deleted
            // instead of being left half-filled.
            if (beginTime > 0 && duration >= 10) {
                nodeObj.put("endTime", String.valueOf(endTime));

                // The isMainThread tag is added only when the end happens on the main looper's
                // thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    nodeObj.put("isMainThread", "1");
                }
            } else {
                // 从node中移除
                JSONObject moduleObj = moduleTime.optJSONObject(module);
                if (moduleObj != null) {
                    moduleObj.remove(node);
                }
            }

        } catch (JSONException e) {
        }
    }


    public void putEnvIfAbsent(String key, String value) {
        if (reported) {
            return;
        }
        try {
            // optString gives "" for a missing key, so a key that is already set to an empty
            // string also gets overwritten.
            if (TextUtils.isEmpty(env.optString(key))) {
                env.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }

    public void markMainEnd() {
        if (mainEnd == -1) {
            mainEnd = System.currentTimeMillis();
        }
    }

    public void setAppCreateTime(long time) {
        appCreateTime = time;
    }

    @Override
    public String toString() {
        return "LaunchSpeedManager{" + "mProcessStartTimeN=" + processStartTimeN + ", mProcessStartTime=" + processStartTime + ", mAppCreateTime="
                + appCreateTime + ", mPageFrameworkEndTime=" + pageFrameworkEndTime + ", mPageContentEndTime=" + pageContentEndTime
                + ", mMainThreadFirstIdleTime=" + mainThreadFirstIdleTime + ", mMainThreadFirstIdleElapsedRealtime=" + mainThreadFirstIdleElapsedRealtime
                + ", mEnv=" + env + ", mModuleTime=" + moduleTime + '}';
    }

    /**
     * 在主线程首次空闲时记录 TTI
     */
    public void awaitFirstIdle() {
        if (mainThreadFirstIdleTime == -1) {
            // Adds the handler to the queue of the calling thread's Looper, so the caller must be
            // on a thread that has one. The handler's false return removes it after its first run.
            Looper.myQueue().addIdleHandler(this::onMainThreadIdle);
        }
    }


    public final void reportIfReady() {
        if (reported) {
            return;
        }
        // Pages must set the two public end-time fields directly. Until those are set and the
        // first idle time is recorded, the call does nothing.
        if (pageFrameworkEndTime == -1 || pageContentEndTime == -1 || mainThreadFirstIdleTime == -1) {
            return;
        }

        putEnvIfAbsent("splash", "0");
        putEnvIfAbsent("install", getInstallType());
        putEnvIfAbsent("net", NetUtils.getNetworkType(DuMateApplication.getApplicationInstance()));

        // This runs before reported is set, because recordModuleSpan ignores calls after that
        // point.
        recordModuleSpan("App", "app2frameEnd", appCreateTime, pageFrameworkEndTime);

        reported = true;

        JSONObject ds = new JSONObject();
        try {
            JSONObject keyTimePoint = new JSONObject();
            // All time points are stored as strings. Any point that was never recorded appears as
            // "-1".
            keyTimePoint.put("forkProcess", String.valueOf(processStartTime));
            keyTimePoint.put("forkProcessN", String.valueOf(processStartTimeN));
            keyTimePoint.put("main", String.valueOf(appCreateTime));
            keyTimePoint.put("mainEnd", String.valueOf(mainEnd));
            keyTimePoint.put("pageCreate", String.valueOf(pageCreateTime));
            keyTimePoint.put("ttflc", String.valueOf(pageFrameworkEndTime));
            keyTimePoint.put("ttfmp", String.valueOf(pageContentEndTime));
            keyTimePoint.put("tti", String.valueOf(mainThreadFirstIdleTime));
            ds.put("keyTimePoint", keyTimePoint);

            ds.put("env", env);
            ds.put("modules", moduleTime);

        } catch (Exception e) {
        }
    }

    public final String getInstallType() {
        // Returns "1" for first launch, "2" for a later launch, and "0" when new-user tracking is
        // turned off by the config.
        if (NewUserFlags.isNewUser()){//新用户
            return "1";
        }
        if (NewUserFlags.isReturningUser()){//非第一次启动
            return "2";
        }
        return "0";
    }
}
