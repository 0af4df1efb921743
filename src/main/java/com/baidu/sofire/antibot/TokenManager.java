/*
 * Produces the anti-bot token. genToken stops early on a failed init flag or a crash block, reads
 * the stored i, b, r and n vars, asks the native layer for a fresh nonce (saved back as the n var)
 * and then for the token, and maps sentinel or empty results to error tokens paired with their
 * status codes. On success it can call runTask, which reads the plc119 JSON policy, may change the
 * shared refresh interval, and queues a background sbh call with the token once the last recorded
 * time is older than that interval. One instance per process keeps the first Context it was given.
 */
package com.baidu.sofire.antibot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sofire.ac.FH;
import com.baidu.sofire.antibot.config.TokenConfig;
import com.baidu.sofire.antibot.nativeutil.NativeUtil;
import com.baidu.sofire.antibot.storage.AntiBotPrefs;
import com.baidu.sofire.antibot.storage.BlockCounter;
import com.baidu.sofire.antibot.storage.ErrorTokenBuilder;
import com.baidu.sofire.antibot.storage.TaskExecutor;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class TokenManager {

    /**
     * 生成token成功
     */
    private static final int CODE_SUCCESS = 1;
    /**
     * init异常
     */
    private static final int CODE_INIT_ERROR = 1001;
    /**
     * 出现过多崩溃，本次没有进入初始化
     */
    private static final int CODE_CRASH = 1003;
    /**
     * 生成inner_map为空
     */
    private static final int CODE_INNER_MAP = 1004;
    /**
     * 生成outer_map为空
     */
    private static final int CODE_OUTER_MAP = 1005;
    /**
     * 生成token为空
     */
    private static final int CODE_EMPTY = 1006;
    /**
     * 一些异常
     */
    private static final int CODE_EXCEPTION = 1007;
    /**
     * 执行到这里都没return token，说明异常了，但是还是要返回token
     */
    public static final int CODE_RETURN_NULL = 1008;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static TokenManager sInstance = null;
    private Context context;

    private TokenManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the first caller's Context is kept for the life
     * of the process.
     */
    public static TokenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TokenManager.class) {
                if (sInstance == null) {
                    sInstance = new TokenManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Every Throwable is swallowed, so a malformed policy or an unavailable pool cannot turn a
     * successful token into a failure.
     */
    private void runTask(Context context, final String token) {
        try {
            AntiBotPrefs antiBotPrefs = AntiBotPrefs.getInstance(context);
            String plc119 = "";
            if (antiBotPrefs.prefs != null) {
                plc119 = antiBotPrefs.prefs.getString("plc119", "");
            }
            if (!TextUtils.isEmpty(plc119)) {
                JSONObject config = new JSONObject(plc119);
                // Key "1" equal to 1 switches the refresh logic on; optInt gives 0 for a missing
                // key, which leaves it off.
                if (config.optInt("1") == 1) {
                    JSONObject config5 = config.optJSONObject("5");
                    if (config5 != null) {
                        int refreshInterval = config5.optInt("1");
                        if (refreshInterval > 0) {
                            // The value is in minutes, e.g. 30 becomes 30 * 60 * 1000 = 1,800,000
                            // ms; the static field then applies to all later calls, and zero or
                            // negative values keep the current interval.
                            TokenConfig.refreshInterval = refreshInterval * 60 * 1000;
                        }
                    }
                    // refresh token
                    long currentTime = System.currentTimeMillis();
                    long lastTime = 0L;
                    if (antiBotPrefs.prefs != null) {
                        lastTime = antiBotPrefs.prefs.getLong("la_ab_bh_ti", 0L);
                    }
                    // 0 表示从未更新过，此时不刷新
                    if (lastTime != 0) {
                        // 到达更新时间
                        if (((currentTime - lastTime) > TokenConfig.refreshInterval)) {
                            // 使用线程池
                            if (null == TaskExecutor.instance) {
                                try {
                                    // Same double-checked creation as getInstance with
                                    // TaskExecutor.instance as the shared slot; if construction
                                    // throws, the slot stays null and reading
                                    // taskExecutor.executor below throws into the outer catch.
                                    synchronized (TaskExecutor.class) {
                                        if (null == TaskExecutor.instance) {
                                            TaskExecutor.instance = new TaskExecutor();
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                            TaskExecutor taskExecutor = TaskExecutor.instance;
                            Runnable reportTask = new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on a pool thread, so the caller of genToken does not
                                    // wait for the report.
                                    FH.callSync(1, "sbh", new Class[]{String.class}, token);
                                }
                            };
                            try {
                                ThreadPoolExecutor executor = taskExecutor.executor;
                                if (executor != null) {
                                    // With the 100-slot queue full and the pool at its maximum
                                    // size, AbortPolicy throws RejectedExecutionException and the
                                    // report is dropped for this call.
                                    executor.execute(reportTask);
                                }
                            } catch (RejectedExecutionException ignored) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * 生成token
     *
     * @param invokeId 调用id
     * @param runTask  是否运行任务
     * @return 返回状态码和对应的反爬令牌
     */
    public Pair<Integer, String> genToken(String invokeId, boolean runTask) {
        // 如果初始化失败，直接返回
        int initFlag = Entrance.checkInitFlag();
        // A flag of 0 (init never run) is not rejected here, so token generation proceeds.
        if (initFlag == -1) {
            return new Pair<>(CODE_INIT_ERROR, ErrorTokenBuilder.buildErrorToken(context, CODE_INIT_ERROR));
        }

        try {
            AntiBotPrefs antiBotPrefs = AntiBotPrefs.getInstance(context);

            // 出现过多崩溃，本次不运行
            if (BlockCounter.isBlocked(context)) {
                return new Pair<>(CODE_CRASH, ErrorTokenBuilder.buildErrorToken(context, CODE_CRASH));
            }

            String i_var = "";
            String b_var = "";
            String r_var = "";
            String c_var = "";
            String n_var = "";
            // Without prefs all vars stay empty and the native calls still run with empty strings;
            // c_var is passed empty in every case.
            if (antiBotPrefs.prefs != null) {
                i_var = antiBotPrefs.prefs.getString("ymg_vars_i", "");
                b_var = antiBotPrefs.prefs.getString("ymg_vars_b", "");
                r_var = antiBotPrefs.prefs.getString("ymg_vars_r", "");
                n_var = antiBotPrefs.prefs.getString("ymg_vars_n", "");
            }

            // The previous nonce and the invokeId feed the native call, and the returned nonce is
            // stored so the next call builds on it.
            String nonce = NativeUtil.genOrUpdateNonce(context, invokeId, i_var, b_var, r_var, c_var,
                    n_var);
            if (antiBotPrefs.prefsEditor != null) {
                antiBotPrefs.prefsEditor.putString("ymg_vars_n", nonce);
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // return the new nonce to the next read.
                antiBotPrefs.prefsEditor.apply();
            }

            String token = NativeUtil.genAbtk(context, i_var, b_var, r_var, c_var, nonce);

            // The native layer reports these two failures as the literal strings "1004" and
            // "1005", matching CODE_INNER_MAP and CODE_OUTER_MAP.
            if ("1004".equals(token)) { // inner_map为空
                return new Pair<>(CODE_INNER_MAP, ErrorTokenBuilder.buildErrorToken(context, CODE_INNER_MAP));
            }

            if ("1005".equals(token)) { // outer map为空
                return new Pair<>(CODE_OUTER_MAP, ErrorTokenBuilder.buildErrorToken(context, CODE_OUTER_MAP));
            }

            if (TextUtils.isEmpty(token)) {
                return new Pair<>(CODE_EMPTY, ErrorTokenBuilder.buildErrorToken(context, CODE_EMPTY));
            }

            // getToken passes true and init passes false, so only getToken can queue the
            // background report.
            if (runTask) {
                runTask(context, token);
            }
            return new Pair<>(CODE_SUCCESS, token);
        } catch (Throwable th) {
            // 异常直接返回
            return new Pair<>(CODE_EXCEPTION, ErrorTokenBuilder.buildErrorToken(context, CODE_EXCEPTION));
        }
    }
}
