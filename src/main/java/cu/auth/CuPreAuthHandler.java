/*
 * Runs two carrier SDK flows through UniAccountHelper: preVerify obtains an access code, and
 * preLogin obtains a masked number plus a login access code, retrying once automatically. Both
 * flows first check the global switch, config validity and the carrier switch, in that order, then
 * initialise the SDK once and call it. SDK callbacks parse a JSON envelope, send resultCode "100"
 * with its resultData to a success handler and any other code to a failure handler. Those handlers
 * run on TaskExecutor, write inherited fields and call report, whose last argument is 3 for
 * pre-verify and 1 for pre-login.
 */
package cu.auth;

import android.content.Context;
import android.text.TextUtils;

import b5.Task;
import b5.TaskExecutor;

import c5.ZoomPanCalculator;

import com.unicom.online.account.shield.UniAccountHelper;

import o4.LogConfig;

import org.json.JSONObject;

import p4.SdkStateManager;

import q4.RetryCodePolicy;

import s4.ImageTransform;
import s4.SdkConfig;

import y4.LoginReporter;

/**
 * 联通预取号处理
 */

public class CuPreAuthHandler extends ImageTransform {
    /**
     * 标记联通SDK是否已初始化
     */
    public boolean initialized = false;

    /**
     * Sets serviceType to 2. Every report call carries this value, and the failure handlers
     * compare it with simOperatorType to detect a SIM operator mismatch.
     */
    public CuPreAuthHandler(Context context) {
        super(context);
        this.serviceType = 2;
    }

    /**
     * 是否满足重取条件
     *
     * @param resultCode 返回的码
     * @param requestId  请求流水号
     */
    public final boolean shouldRetry(String resultCode, int requestId) {
        // All three conditions must hold: the switch is on, the code is listed under
        // "k_retry_code_cu", and RetryCodePolicy still allows this requestId. A non-numeric code
        // such as "" throws on parsing, is logged, and yields false, so it is never retried.
        try {
            int errCode = Integer.parseInt(resultCode);
            //开关是否打开
            boolean switchOn = SdkStateManager.getInstance(context).isEnabled();
            //是否需要重试
            boolean retryStrategy = SdkStateManager.getInstance(context).checkRetryCode("k_retry_code_cu", errCode);
            //是否超过重试次数
            boolean notExceedRetryCount = RetryCodePolicy.getInstance().isRetryable(requestId);

            return switchOn && retryStrategy && notExceedRetryCount;
        } catch (Throwable throwable) {
            ZoomPanCalculator.logError(throwable);
        }
        return false;
    }

    /**
     * 处理预验证结果
     *
     * @param respObject 返回响应
     * @param requestId  请求流水号
     */
    public final void handlePreVerify(final Object respObject, final int requestId) {
        // Runs off the SDK callback thread. respObject must be a JSON string: a failed cast or bad
        // JSON is reported as status 3, code 2009. Missing keys leave accessCode as "" and
        // expireTime as 0, but the result is still reported as success.
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                try {
                    JSONObject resultJson = new JSONObject((String) respObject);
                    accessCode = resultJson.optString("accessCode");
                    expireTime = resultJson.optLong("exp");
                    //成功回调
                    report(requestId, 0, 0, serviceType, "preVerify success", 3);
                } catch (Throwable throwable) {
                    //客户端错误
                    report(requestId, 3, 2009,
                            serviceType, "cu on handle preVerify unknown error.", 3);
                }
            }
        });
    }

    /**
     * 处理预验证失败
     *
     * @param resultCode resultCode
     * @param resultMsg  resultMsg
     * @param requestId  请求流水号
     */
    public void handleVerifyResult(final String resultCode, final String resultMsg, final int requestId) {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                // Stays -1 when resultCode is not numeric, so the error report then shows status
                // -1.
                int errCode = -1;
                try {
                    try {
                        errCode = Integer.parseInt(resultCode);
                    } catch (Throwable throwable) {
                        ZoomPanCalculator.logError(throwable);
                    }

                    // 当前运营商与SIM卡运营商不一致
                    if (serviceType != simOperatorType
                            && 1101 == errCode) {
                        report(requestId, 3, 2002,
                                serviceType, "pre verify error, wrong sim operator", 3);
                        return;
                    }

                    //错误回调
                    report(requestId, 2, errCode,
                            serviceType, "cu pre verify error." + resultMsg + ", status " + errCode, 3);
                } catch (Throwable throwable) {
                    report(requestId, 3, 2009,
                            serviceType, "cu on handle verify unknown error.", 3);
                }
            }
        });
    }

    /**
     * 初始化运营商SDK
     */
    public final void initSdkOnce() {
        if (initialized) {
            return;
        }
        // Set before init runs, so any later call skips initialisation even if init threw.
        initialized = true;
        long startTime = System.currentTimeMillis();
        // Initialises with SdkConfig.cuAppId, mirrors LogConfig into SDK logging and disables the
        // SDK cache.
        UniAccountHelper.getInstance().init(context, SdkConfig.cuAppId);
        UniAccountHelper.getInstance().setLogEnable(LogConfig.isEnabled());
        UniAccountHelper.getInstance().setUseCacheFlag(false);
    }

    @Override
    public void preVerify(Context context, final int requestId) {
        // The gates below each report and return before the carrier SDK is touched. The codes are
        // 997 when the SDK is stopped, 2006 for invalid config and 995 when the carrier flow is
        // stopped.
        super.preVerify(context, requestId);
        //1、判断返回结果开关是否打开 免密取号是否已停止运行
        if (!SdkStateManager.getInstance(this.context).isSdkRunning()) {
            report(requestId, 3, 997,
                    serviceType, "pre verify error. sdk stop run", 3);
            return;
        }
        //2、判断配置是否合法
        if (!isConfigValid()) {
            report(requestId, 3, 2006,
                    serviceType, "pre verify error. cu has not valid config.", 3);
            return;
        }
        //3、判断运营商sdk免密取号是否停止运行
        if (!SdkStateManager.getInstance(this.context).isCuSdkRunning()) {
            report(requestId, 3, 995,
                    serviceType, "pre verify error. cu sdk stop run.", 3);
            return;
        }
        //初始化运营商SDK
        initSdkOnce();
        //4、调用运营商免密取号
        UniAccountHelper.getInstance().cuMobileAuth(8000, new TimedResultListener() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // parsed turns true only after every field has been read. An exception thrown
                    // afterwards, for example by a handler, is swallowed without a second report,
                    // and only JSON failures fall back to -1. Example: result "abc" fails in the
                    // JSONObject constructor, so the callback reports status 2 with code -1.
                    boolean parsed = false;
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String resultCode = resultObj.optString("resultCode");
                        String resultMsg = resultObj.optString("resultMsg");
                        String resultData = resultObj.optString("resultData");
                        parsed = true;

                        // resultData defaults to "" when absent. handlePreVerify then fails to
                        // parse it and reports 3/2009.
                        if ("100".equals(resultCode)) {
                            //预验证返回成功
                            handlePreVerify(resultData, requestId);
                        } else {
                            //预验证返回失败
                            handleVerifyResult(resultCode, resultMsg, requestId);
                        }
                    } catch (Throwable throwable) {
                        if (!parsed) {
                            //解析失败、预验证失败
                            handleVerifyResult(String.valueOf(-1), "callback param empty", requestId);
                        }
                    }
                } else {
                    //解析失败、预验证失败
                    handleVerifyResult(String.valueOf(-1), "callback param empty", requestId);
                }
            }
        });
    }

    @Override
    public void preLogin(Context context, final int scene, final int requestId) {
        // Same gates and codes as preVerify, but reported with trailing 1 for the pre-login flow.
        super.preLogin(context, scene, requestId);
        //1、判断返回结果开关是否打开 免密取号是否已停止运行
        if (!SdkStateManager.getInstance(this.context).isSdkRunning()) {
            report(requestId, 3, 997,
                    serviceType, "pre login error. sdk stop run", 1);
            return;
        }
        //2、判断配置是否合法
        if (!isConfigValid()) {
            report(requestId, 3, 2006,
                    serviceType, "pre login error. cu has not valid config.", 1);
            return;
        }
        //3、判断运营商sdk免密取号是否停止运行
        if (!SdkStateManager.getInstance(this.context).isCuSdkRunning()) {
            report(requestId, 3, 995,
                    serviceType, "pre login error. cu sdk stop run.", 1);
            return;
        }
        //初始化运营商SDK
        initSdkOnce();
        //4、执行预授权
        requestToken(requestId, scene, 0/** 是否已经重试 */);
    }

    @Override
    public void onTimeout(Context context, int requestId, long costTime) {
        // Only delegates; no carrier-specific timeout handling here.
        super.onTimeout(context, requestId, costTime);
    }

    /**
     * 请求access token
     *
     * @param requestId 请求流水号
     * @param scene     操作场景
     * @param isRetry   是否已经重试
     */
    public final void requestToken(final int requestId, final int scene, final int isRetry) {
        final long startTime = System.currentTimeMillis();
        UniAccountHelper.getInstance().cuGetToken(8000, new TimedResultListener() {
            @Override
            public void onResult(String result) {
                long endTime = System.currentTimeMillis();
                // getStartTime is the listener's creation time, captured just before cuGetToken is
                // called. costTime therefore measures this attempt only, not the whole retried
                // chain.
                long costTime = endTime - getStartTime();
                if (!TextUtils.isEmpty(result)) {
                    boolean parsed = false;
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        String resultCode = resultObj.optString("resultCode");
                        String resultMsg = resultObj.optString("resultMsg");
                        String traceId = resultObj.optString("seq");
                        String resultData = resultObj.optString("resultData");
                        parsed = true;

                        if ("100".equals(resultCode)) {
                            //处理预取号结果
                            handleLogin(resultData, requestId);
                        } else {
                            //满足重试要求
                            if (shouldRetry(resultCode, requestId)) {
                                // Only the first attempt may retry. It calls requestToken again
                                // with isRetry 1, and if that attempt also fails, its code goes to
                                // handleLoginResult even when shouldRetry still returns true.
                                if (isRetry == 0) {
                                    //尝试自动重试
                                    requestToken(requestId, scene, isRetry + 1);
                                } else {
                                    handleLoginResult(resultCode, resultMsg, requestId);
                                }
                            } else {
                                handleLoginResult(resultCode, resultMsg, requestId);
                            }
                        }

                        // A non-numeric resultCode is logged as -1 for LoginReporter.
                        int errorCode;
                        try {
                            errorCode = Integer.parseInt(resultCode);
                        } catch (Throwable throwable) {
                            ZoomPanCalculator.logError(throwable);
                            errorCode = -1;
                        }

                        // Runs for every parsed response, including one that triggers a retry, so
                        // a retried request is reported to LoginReporter twice. traceId comes from
                        // the "seq" field.
                        LoginReporter.report(context, serviceType, errorCode, costTime, scene, traceId);
                    } catch (Throwable throwable) {
                        // As in preVerify, only a JSON parse failure reaches the fallback; errors
                        // after parsing produce no further report.
                        if (!parsed) {
                            //解析失败、预登录失败
                            handleLoginResult(String.valueOf(-1), "callback param empty", requestId);
                        }
                    }
                } else {
                    //解析失败、预登录失败
                    handleLoginResult(String.valueOf(-1), "callback param empty", requestId);
                }
            }
        });
    }

    /**
     * 处理预登录结果
     *
     * @param respObject 返回响应
     * @param requestId  请求流水号
     */
    public final void handleLogin(final Object respObject, final int requestId) {
        // Stores fakeMobile, loginAccessCode and preVerifyExpire for later use, with missing keys
        // becoming "" or 0. It reports a JSON object holding only the formatted fakeMobile as the
        // success message.
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                try {
                    JSONObject resultJson = new JSONObject((String) respObject);
                    fakeMobile = resultJson.optString("fakeMobile");
                    loginAccessCode = resultJson.optString("accessCode");
                    preVerifyExpire = resultJson.optLong("exp");
                    //成功回调
                    JSONObject data = new JSONObject();
                    data.put("fakeMobile", formatMobile(fakeMobile));
                    report(requestId, 0, 0,
                            serviceType, data.toString(), 1);
                } catch (Throwable throwable) {
                    //客户端错误
                    report(requestId, 3, 2009,
                            serviceType, "cu on handle login unknown error.", 1);
                }
            }
        });

    }

    /**
     * 处理预登录失败
     *
     * @param resultCode resultCode
     * @param resultMsg  resultMsg
     * @param requestId  请求流水号
     */
    public final void handleLoginResult(final String resultCode, final String resultMsg, final int requestId) {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                // Stays -1 when resultCode cannot be parsed.
                int errCode = -1;
                try {
                    try {
                        errCode = Integer.parseInt(resultCode);
                    } catch (Throwable throwable) {
                        ZoomPanCalculator.logError(throwable);
                    }

                    // 当前运营商与SIM卡运营商不一致
                    if (serviceType != simOperatorType
                            && String.valueOf(1101).equals(resultCode)) {
                        report(requestId, 3, 2002,
                                serviceType, "pre login error, wrong sim operator", 1);
                        return;
                    }

                    //错误回调
                    report(requestId, 2, errCode,
                            serviceType, "cu pre login error." + resultMsg + ", status " + errCode, 1);
                } catch (Throwable throwable) {
                    // Reached only if building or sending the error report throws.
                    report(requestId, 3, 2009,
                            serviceType, "cu on handle login unknown error.", 1);
                }
            }
        });

    }
}
