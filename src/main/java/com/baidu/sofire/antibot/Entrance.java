/*
 * Static entry point that keeps a shared init flag (0 unset, 1 ready, -1 failed) and hands out
 * tokens from TokenManager, falling back to an encoded error token when none is produced. getToken
 * initializes lazily and lets the reporting task run; init initializes eagerly and pre-generates a
 * token without it.
 */
package com.baidu.sofire.antibot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.sofire.antibot.nativeutil.NativeUtil;
import com.baidu.sofire.antibot.storage.ErrorTokenBuilder;

public class Entrance {
    /**
     * 标记初始化状态的变量，init成功后为1，失败后为-1
     */
    private static int initFlag;

    private Entrance() {

    }

    public static int checkInitFlag() {
        return initFlag;
    }

    public static String getToken(Context context) {
        // Only an unset flag triggers initSync here; after a failure genToken returns an
        // init-error token instead of retrying.
        if (checkInitFlag() == 0) {
            initSync(context);
        }
        Pair<Integer, String> result = TokenManager.getInstance(context).genToken("", true);
        if (result != null && !TextUtils.isEmpty(result.second)) {
            return result.second;
        }
        return ErrorTokenBuilder.buildErrorToken(context, TokenManager.CODE_RETURN_NULL);
    }

    /**
     * 记录初始化标记位，并预先生成一次token（不触发上报任务）。
     */
    public static int init(Context context) {
        try {
            initSync(context);
            TokenManager.getInstance(context).genToken("", false);
            return checkInitFlag();
        } catch (Throwable th) {
            return -1;
        }
    }

    private static synchronized void initSync(Context context) {
        // Success is sticky, but a flag of -1 is retried on the next init call.
        if (initFlag == 1) {
            return;
        }
        try {
            // so库加载失败时标记为初始化失败
            if (NativeUtil.isSoLoadFail()) {
                initFlag = -1;
                return;
            }
            initFlag = 1;
        } catch (Exception e) {
            initFlag = -1;
        }
    }
}
