/*
 * Runs the risk-verification step of a payment. A logic-type string picks one of several flows:
 * account login, phone binding or normalization, face check, real-name check, picture validation,
 * or server-described factor dialogs. Most flows first show a non-cancellable dialog, then start a
 * verification activity for a result. Results come back through onActivityResult, which routes
 * them by the action recorded at launch (request code 101) or by request code 100 for face checks.
 * Passing paths write keys such as passVerify or noRequirePhone into the shared PayParams
 * userParam bundle and call ChannelListView.continuePay. Cancel buttons reset and close the pay
 * view, and fatal paths report an error result and finish the activity.
 */
package com.baidu.poly.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.poly.statistics.StatisticsEvent;
import com.baidu.poly.statistics.StatisticsUtil;
import com.baidu.poly.storage.PolySTokenCache;
import com.baidu.poly.util.IntParser;
import com.baidu.poly.util.IntentFactory;
import com.baidu.poly.util.Logger;
import com.baidu.poly.util.StringCodec;
import com.baidu.poly.wallet.PayParams;
import com.baidu.poly.widget.ChannelListView;
import com.baidu.poly.widget.CommonDialog.Builder;
import com.baidu.poly.widget.CommonDialog.ButtonViewEntity;
import com.baidu.poly.widget.CommonDialog.OnButtonClinckListener;
import com.baidu.poly.widget.PolyActivity;
import com.baidu.poly.widget.activity.PolyWebViewActivity;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance holds the state of one risk run. doLogicType and the open methods fill the fields
 * below piecemeal, and onActivityResult and the dialog buttons read them later. Because of that,
 * the instance that launched a verification activity must also be the one that receives its
 * result.
 */
public class RiskController {
    /**
     * Server-supplied risk data, read by key: riskTextual, answerUrl, realNameLevel,
     * verifyExtraData, verifyParams and authId. doLogicType and doFaceCheck read it without a null
     * check, so processRisk needs an instance built with the three-argument constructor.
     */
    private Map<String, String> mRiskInfo;
    /**
     * Set only by processRisk. While it is null, notifyResult and every cancel button do nothing,
     * and doFaceCheck, doRealNameCheck and doPicCheck return without showing any dialog.
     */
    private ChannelListView mChannelListView;
    private PayParams mPayParams;
    /**
     * Custom text for the upgrade dialog. It is filled only for the account-risk logic types; when
     * empty, showUpgradeDialog falls back to its fixed message.
     */
    private String mRiskTextual;
    /**
     * Encoded JSON string that StringCodec.decode turns back into text. It feeds the factor
     * dialogs (title, content, buttons, answerUrl, factorTag) and the picture check (ak, scene,
     * type). If it is empty, those steps are skipped.
     */
    private String mVerifyParams;
    /**
     * Command of the last pass activity that was launched ("login", "bindphone", "normalize",
     * "realName" or "validation"). onActivityResult matches on it to decide which result code
     * counts as success.
     */
    private String mAction;
    /**
     * Defaults to 0 and is set only for PASS_CHECK_VERIFY. It is sent to the pass activity as an
     * extra. In onActivityResult, 0 requires the senior real-name flag and any other value accepts
     * the junior flag.
     */
    private int mRealNameLevel = 0;
    /**
     * Used only to build the error message in getRiskErrorMessage. It is set by the three-argument
     * constructor and by handleFactorCheck; processRisk does not change it.
     */
    private String mLogicType;
    /**
     * Target of the feedback button in the upgrade dialog. When it is empty, that button is left
     * out.
     */
    private String mAnswerUrl;
    /**
     * Forwarded to the pass and picture-check activities as the tplExtraCode extra, but only when
     * non-empty.
     */
    private String mVerifyExtraData;

    /**
     * Outcome of a factor dialog. The right button calls onResult with a string: an answer URL for
     * block dialogs, or Base64 JSON for alert dialogs. The left button calls onFailure.
     */
    public interface RiskCallback {
        void onFailure(Activity activity);

        void onResult(Activity activity, String str);
    }

    /**
     * Leaves every field null. handleFactorCheck sets the two fields it reads, but the other flows
     * also read mRiskInfo and mPayParams.
     */
    public RiskController() {
    }

    /**
     * mLogicType is stored only for error messages. The logic type that actually picks a flow is
     * passed later to processRisk.
     */
    public RiskController(String logicType, PayParams payParams, Map<String, String> riskInfo) {
        this.mLogicType = logicType;
        this.mPayParams = payParams;
        this.mRiskInfo = riskInfo;
    }

    /**
     * Entry point for a new risk run. It binds the pay view, clears leftover verification keys,
     * and then dispatches on the given logic type.
     */
    public void processRisk(Activity activity, String str, ChannelListView channelListView) {
        this.mChannelListView = channelListView;
        // Must run before dispatch. A key such as passVerify or authId left over from an earlier
        // run would otherwise travel with the new payment.
        clearRiskParams();
        doLogicType(str, activity);
    }

    /**
     * Runs only a factor dialog for an externally supplied logic type and encoded verifyParams.
     * Unlike doLogicType, its alert outcome is written into the given view's user params instead
     * of PayParams, and it does not resume payment by itself.
     */
    public void handleFactorCheck(Activity activity, String logicType, String verifyParams, final ChannelListView channelListView) {
        this.mLogicType = logicType;
        this.mVerifyParams = verifyParams;
        // If either string is empty, or the logic type is neither FACTOR_BLOCK nor FACTOR_ALERT,
        // the fields are still overwritten but no dialog appears.
        if (!TextUtils.isEmpty(verifyParams) && !TextUtils.isEmpty(this.mLogicType)) {
            String str = this.mLogicType;
            if (TextUtils.equals(str, "FACTOR_BLOCK")) {
                // A block dialog always ends the flow with an error. The right button may first
                // open the answer page, and the left button simply exits.
                doFactorBlock(activity, str, new RiskCallback() {

                    @Override
                    public void onResult(Activity activity0, String str) {
                        if (!TextUtils.isEmpty(str)) {
                            // The web page is started before the finish, so it opens on top even
                            // as this activity closes.
                            activity0.startActivity(PolyWebViewActivity.createIntent(activity0, str));
                        }
                        RiskController.this.exitWithError(activity0, "risk error logic type factor block");
                    }

                    @Override
                    public void onFailure(Activity activity0) {
                        RiskController.this.exitWithError(activity0, "risk error logic type factor block");
                    }
                });
            } else if (TextUtils.equals(str, "FACTOR_ALERT")) {
                // An alert dialog's right button supplies a Base64 JSON token, which is saved
                // under passVerify. The left button aborts with an error result.
                doFactorAlert(activity, str, new RiskCallback() {

                    @Override
                    public void onResult(Activity activity, String str) {
                        if (channelListView != null) {
                            // Stored only when a view was passed in; with a null view the token is
                            // dropped silently.
                            channelListView.getUserParam().putString("passVerify", str);
                        }
                    }

                    @Override
                    public void onFailure(Activity activity) {
                        RiskController.this.exitWithError(activity, "risk error logic type factor alert");
                    }
                });
            }
        }
    }

    /**
     * Maps each logic type to a flow. It copies the risk-info fields each flow reads into members
     * first, because dialog buttons and onActivityResult use those members after this method has
     * returned. Unknown types are logged and do nothing.
     */
    private void doLogicType(String str, Activity activity) {
        Logger.info("RiskController#doLogicType:" + str);
        // All three account types share handleAccountRisk. The answer URL read here is what makes
        // the feedback button appear if the upgrade dialog shows.
        if (TextUtils.equals(str, "LOGIN_REQUIRED") || TextUtils.equals(str, "PHONE_REQUIRED") || TextUtils.equals(str, "LOGIN_NORMALIZATION")) {
            this.mRiskTextual = this.mRiskInfo.get("riskTextual");
            this.mAnswerUrl = this.mRiskInfo.get("answerUrl");
            handleAccountRisk(str, activity);
        } else if (TextUtils.equals(str, "PASS_CHECK_FACE") || TextUtils.equals(str, "PASS_CHECK")) {
            doFaceCheck(activity, str);
        } else if (TextUtils.equals(str, "PASS_CHECK_VERIFY")) {
            // For example, a realNameLevel of "2" gives 2. A missing value is passed with "0" as
            // the second argument, matching the field's default level.
            this.mRealNameLevel = IntParser.parse(this.mRiskInfo.get("realNameLevel"), "0");
            this.mVerifyExtraData = this.mRiskInfo.get("verifyExtraData");
            doRealNameCheck(activity, str);
        } else if (TextUtils.equals(str, "PASS_CHECK_PIC")) {
            this.mVerifyExtraData = this.mRiskInfo.get("verifyExtraData");
            // The picture check needs verifyParams for the ak, scene and type extras added in
            // openPicCheckActivity.
            this.mVerifyParams = this.mRiskInfo.get("verifyParams");
            doPicCheck(activity, str);
        } else if (TextUtils.equals(str, "FACTOR_BLOCK")) {
            this.mVerifyParams = this.mRiskInfo.get("verifyParams");
            // Same block behaviour as in handleFactorCheck: both buttons end with exitWithError.
            doFactorBlock(activity, str, new RiskCallback() {

                @Override
                public void onResult(Activity activity, String str) {
                    if (!TextUtils.isEmpty(str)) {
                        activity.startActivity(PolyWebViewActivity.createIntent(activity, str));
                    }
                    // Runs even after the answer page is opened, so a block can never lead back
                    // into payment.
                    RiskController.this.exitWithError(activity, "risk error logic type factor block");
                }

                @Override
                public void onFailure(Activity activity) {
                    RiskController.this.exitWithError(activity, "risk error logic type factor block");
                }
            });
        } else if (TextUtils.equals(str, "FACTOR_ALERT")) {
            this.mVerifyParams = this.mRiskInfo.get("verifyParams");
            // In this path, accepting the alert resumes payment, while declining only resets and
            // closes the pay view without an error result.
            doFactorAlert(activity, str, new RiskCallback() {

                @Override
                public void onResult(Activity activity, String str) {
                    if (RiskController.this.mPayParams != null) {
                        // The Base64 token built by the right button is stored so it travels with
                        // the resumed payment.
                        RiskController.this.mPayParams.userParam.putString("passVerify", str);
                    }
                    // false is the same flag used after a verification succeeds in
                    // onActivityResult.
                    RiskController.this.notifyResult(false);
                }

                @Override
                public void onFailure(Activity activity) {
                    // Declining leaves the host activity open; only the pay view is reset and
                    // closed.
                    if (RiskController.this.mChannelListView != null) {
                        RiskController.this.mChannelListView.resetPayState();
                        RiskController.this.mChannelListView.closePay(true);
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm a face check before launching it. If there is no auth id or no
     * face-verify intent, it calls notifyResult(true) at once, with no dialog. logicType and
     * authId are put into userParam first so startFaceVerify can read authId back later.
     */
    private void doFaceCheck(Activity activity, String str) {
        String authId = this.mRiskInfo.get("authId");
        // Without a pay view or userParam bundle the method does nothing at all, and nothing else
        // is called.
        if (this.mChannelListView != null) {
            PayParams payParams = this.mPayParams;
            if (payParams != null && payParams.userParam != null) {
                this.mPayParams.userParam.putString("logicType", str);
                this.mPayParams.userParam.putString("authId", authId);
                // The value is read back from the bundle, so both a missing and an empty authId in
                // mRiskInfo end here.
                if (TextUtils.isEmpty(this.mPayParams.userParam.getString("authId"))) {
                    notifyResult(true);
                    return;
                }
                // The intent is built here only to test availability; startFaceVerify builds a
                // fresh one when the user confirms.
                if (IntentFactory.createFaceVerifyIntent(activity) == null) {
                    notifyResult(true);
                    return;
                }
                // Business event 230 is logged just before the confirmation dialog.
                StatisticsUtil.onBizEvent(new StatisticsEvent("230"));
                // Two buttons: the anonymous cancel button resets and closes the pay view, and
                // FaceRiskButton starts face verification.
                Dialog dialog = new Builder().setTitleText("\u8d26\u53f7\u98ce\u9669\u63d0\u793a").setContentText("\u5f53\u524d\u8d26\u53f7\u5b58\u5728\u98ce\u9669\uff0c\u8bf7\u5b8c\u6210\u672c\u4eba\u8eab\u4efd\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

                    @Override
                    public String getButtonText() {
                        return "\u53d6\u6d88";
                    }

                    @Override
                    public OnButtonClinckListener getClickListener() {
                        return new OnButtonClinckListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                // Dismisses first, then tears down the pay state, so the dialog
                                // does not remain over a closed view.
                                dialog.dismiss();
                                if (RiskController.this.mChannelListView != null) {
                                    RiskController.this.mChannelListView.resetPayState();
                                    RiskController.this.mChannelListView.closePay(true);
                                }
                            }
                        };
                    }
                }, new FaceRiskButton(this, activity)).build(activity);
                // Non-cancellable, so back or an outside tap cannot leave the flow half-done; one
                // of the two buttons must be chosen.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Same shape as doFaceCheck, but there is no auth id check, the availability test uses the
     * pass intent, and the confirm button leads to startRealName.
     */
    private void doRealNameCheck(Activity activity, String str) {
        if (this.mChannelListView != null) {
            PayParams payParams = this.mPayParams;
            if (payParams != null && payParams.userParam != null) {
                this.mPayParams.userParam.putString("logicType", str);
                // Without a pass activity, payment continues via notifyResult(true) instead of
                // showing the dialog.
                if (IntentFactory.createPassIntent(activity) == null) {
                    notifyResult(true);
                    return;
                }
                StatisticsUtil.onBizEvent(new StatisticsEvent("230"));
                Dialog dialog = new Builder().setTitleText("\u8d26\u53f7\u98ce\u9669\u63d0\u793a").setContentText("\u5f53\u524d\u8d26\u53f7\u5b58\u5728\u98ce\u9669\uff0c\u8bf7\u5b8c\u6210\u672c\u4eba\u8eab\u4efd\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

                    @Override
                    public String getButtonText() {
                        return "\u53d6\u6d88";
                    }

                    @Override
                    public OnButtonClinckListener getClickListener() {
                        return new OnButtonClinckListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                if (RiskController.this.mChannelListView != null) {
                                    RiskController.this.mChannelListView.resetPayState();
                                    RiskController.this.mChannelListView.closePay(true);
                                }
                            }
                        };
                    }
                }, new RealNameRiskButton(this, activity)).build(activity);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Same shape as doRealNameCheck, but the confirm button (ValidationButton) leads to
     * startValidation and the picture-check launch.
     */
    private void doPicCheck(Activity activity, String str) {
        if (this.mChannelListView != null) {
            PayParams payParams = this.mPayParams;
            if (payParams != null && payParams.userParam != null) {
                this.mPayParams.userParam.putString("logicType", str);
                // Availability is tested with the same pass intent that openPicCheckActivity later
                // receives.
                if (IntentFactory.createPassIntent(activity) == null) {
                    notifyResult(true);
                    return;
                }
                StatisticsUtil.onBizEvent(new StatisticsEvent("230"));
                Dialog dialog = new Builder().setTitleText("\u8d26\u53f7\u98ce\u9669\u63d0\u793a").setContentText("\u5f53\u524d\u8d26\u53f7\u5b58\u5728\u98ce\u9669\uff0c\u8bf7\u5b8c\u6210\u672c\u4eba\u8eab\u4efd\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

                    @Override
                    public String getButtonText() {
                        return "\u53d6\u6d88";
                    }

                    @Override
                    public OnButtonClinckListener getClickListener() {
                        return new OnButtonClinckListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                if (RiskController.this.mChannelListView != null) {
                                    RiskController.this.mChannelListView.resetPayState();
                                    RiskController.this.mChannelListView.closePay(true);
                                }
                            }
                        };
                    }
                }, new ValidationButton(this, activity)).build(activity);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Decodes mVerifyParams and builds a dialog whose texts all come from the server JSON; missing
     * keys become empty strings. The callback receives the chosen outcome. If mVerifyParams is
     * empty or decoding fails, no dialog appears and the callback is never invoked.
     */
    private void doFactorBlock(Activity activity, String str, final RiskCallback riskCallback) {
        if (!TextUtils.isEmpty(this.mVerifyParams)) {
            try {
                // Any failure here, in decoding or JSON parsing, jumps to the catch below, so
                // nothing after it runs.
                JSONObject jSONObject = new JSONObject(StringCodec.decode(this.mVerifyParams));
                Logger.info("RiskController#doFactorBlock#mVerifyParams:" + jSONObject.toString());
                String title = jSONObject.optString("title", "");
                String content = jSONObject.optString("content", "");
                String leftButton = jSONObject.optString("leftButton", "");
                String rightButton = jSONObject.optString("rightButton", "");
                // The answer URL is taken from the decoded JSON, not from mRiskInfo, and is handed
                // only to the right button.
                String answerUrl = jSONObject.optString("answerUrl", "");
                String factorTag = jSONObject.optString("factorTag", "");
                // Event 236 carries the logic type and factor tag so that the later button events
                // (237, 238) can be matched to this dialog.
                StatisticsUtil.onBizEvent(new StatisticsEvent("236").addAttribute("logicType", str).addAttribute("factorTag", factorTag));
                // The left button reports failure and the right button reports a result carrying
                // answerUrl.
                Dialog build = new Builder().setTitleText(title).setContentText(content).setButtonEntity(new FactorBlockLeftButton(this, leftButton, str, factorTag, riskCallback, activity), new FactorBlockRightButton(this, rightButton, str, factorTag, riskCallback, activity, answerUrl)).build(activity);
                build.setCancelable(false);
                build.show();
            } catch (Exception e) {
                // The exception is only printed; the payment flow then waits with no dialog and no
                // callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Like doFactorBlock, without an answer URL. Its right button builds a Base64 JSON token from
     * the logic type and factor tag instead. An empty or undecodable mVerifyParams leaves the
     * callback uncalled.
     */
    private void doFactorAlert(Activity activity, String str, final RiskCallback riskCallback) {
        if (!TextUtils.isEmpty(this.mVerifyParams)) {
            try {
                JSONObject jSONObject = new JSONObject(StringCodec.decode(this.mVerifyParams));
                Logger.info("RiskController#doFactorAlert#mVerifyParams:" + jSONObject.toString());
                String title = jSONObject.optString("title", "");
                String content = jSONObject.optString("content", "");
                String leftButton = jSONObject.optString("leftButton", "");
                String rightButton = jSONObject.optString("rightButton", "");
                String factorTag = jSONObject.optString("factorTag", "");
                StatisticsUtil.onBizEvent(new StatisticsEvent("236").addAttribute("logicType", str).addAttribute("factorTag", factorTag));
                // The left button maps to onFailure and the right button to onResult with the
                // token.
                Dialog build = new Builder().setTitleText(title).setContentText(content).setButtonEntity(new FactorAlertLeftButton(this, leftButton, str, factorTag, riskCallback, activity), new FactorAlertRightButton(this, rightButton, str, factorTag, riskCallback, activity)).build(activity);
                build.setCancelable(false);
                build.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the picture-check activity with the command, the task id and any ak, scene and type
     * values decoded from mVerifyParams. A decoding failure only drops those three extras; the
     * activity still starts.
     */
    private void openPicCheckActivity(Activity activity, Intent intent, String str, int i) {
        // Recorded before launch so that onActivityResult treats the returning result as a
        // validation result.
        this.mAction = str;
        intent.putExtra("cmd", str);
        // The calling activity's task id is passed along with the command.
        intent.putExtra("taskId", activity.getTaskId());
        try {
            // Each of the three values is added only when non-empty, so an absent JSON key adds no
            // extra rather than an empty one.
            if (!TextUtils.isEmpty(this.mVerifyParams)) {
                JSONObject jSONObject = new JSONObject(StringCodec.decode(this.mVerifyParams));
                Logger.info("RiskController#openPicCheckActivity#mVerifyParams:" + jSONObject.toString());
                String ak = jSONObject.optString("ak", "");
                String scene = jSONObject.optString("scene", "");
                String type = jSONObject.optString("type", "");
                if (!TextUtils.isEmpty(ak)) {
                    intent.putExtra("ak", ak);
                }
                if (!TextUtils.isEmpty(scene)) {
                    intent.putExtra("scene", scene);
                }
                if (!TextUtils.isEmpty(type)) {
                    intent.putExtra("type", type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike openPassActivity, no realNameLevel extra is added here.
        if (!TextUtils.isEmpty(this.mVerifyExtraData)) {
            intent.putExtra("tplExtraCode", this.mVerifyExtraData);
        }
        // The result arrives in onActivityResult under request code i, which every caller sets to
        // 101.
        activity.startActivityForResult(intent, i);
    }

    /**
     * Case-insensitive dispatch for the three account types; any other value does nothing.
     */
    private void handleAccountRisk(String str, Activity activity) {
        if ("LOGIN_REQUIRED".equalsIgnoreCase(str)) {
            startLogin(activity);
        } else if ("LOGIN_NORMALIZATION".equalsIgnoreCase(str)) {
            startNormalize(activity);
        } else if ("PHONE_REQUIRED".equalsIgnoreCase(str)) {
            startBindPhone(activity);
        }
    }

    /**
     * Used by the account flows. With z true (no pass activity available for normalize or
     * bind-phone), it marks noRequirePhone before resuming; a successful pass result passes false
     * and adds no mark.
     */
    private void onRiskPassed(boolean z, Activity activity) {
        if (z) {
            // Reads mPayParams without a null check, so this path relies on the three-argument
            // constructor.
            this.mPayParams.userParam.putString("noRequirePhone", "true");
        }
        notifyResult(false);
    }

    /**
     * Single exit toward payment. The flag is handed to continuePay together with the shared
     * PayParams. When no pay view is bound, the call is dropped.
     */
    private void notifyResult(boolean z) {
        ChannelListView channelListView = this.mChannelListView;
        if (channelListView != null) {
            channelListView.continuePay(z, this.mPayParams);
        }
    }

    /**
     * Reports a fixed error status and code with the message, then finishes the activity unless it
     * is already finishing, so a second call does not finish it twice.
     */
    private void exitWithError(Activity activity, String str) {
        PolyActivity.notifyPayResult(3, 119102, str);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Worked example: with mLogicType "FACTOR_BLOCK" this returns "risk error FACTOR_BLOCK"; with
     * it null or empty it returns "risk error " with a trailing space.
     */
    private String getRiskErrorMessage() {
        if (!TextUtils.isEmpty(this.mLogicType)) {
            return "risk error " + this.mLogicType;
        }
        return "risk error ";
    }

    /**
     * Login has no fallback when no pass activity is available: it shows the upgrade dialog, which
     * can only end in exitWithError. The normalize and bind-phone flows continue instead.
     */
    private void startLogin(Activity activity) {
        Intent intent = IntentFactory.createPassIntent(activity);
        if (intent == null) {
            showUpgradeDialog(activity);
            return;
        }
        openPassActivity(activity, intent, "login", 101);
    }

    /**
     * Also used by the retry button of the normalize-failed dialog. Each retry records "normalize"
     * again in mAction.
     */
    private void startNormalize(Activity activity) {
        Intent intent = IntentFactory.createPassIntent(activity);
        if (intent == null) {
            onRiskPassed(true, activity);
            return;
        }
        openPassActivity(activity, intent, "normalize", 101);
    }

    /**
     * Also reached from the bind-phone retry button. Without a pass activity it resumes with the
     * noRequirePhone mark set.
     */
    private void startBindPhone(Activity activity) {
        Intent intent = IntentFactory.createPassIntent(activity);
        if (intent == null) {
            onRiskPassed(true, activity);
            return;
        }
        openPassActivity(activity, intent, "bindphone", 101);
    }

    /**
     * Reached only from dialog buttons after doRealNameCheck or a failed real-name result. The
     * launch carries mRealNameLevel.
     */
    private void startRealName(Activity activity) {
        Intent intent = IntentFactory.createPassIntent(activity);
        if (intent == null) {
            notifyResult(true);
            return;
        }
        openPassActivity(activity, intent, "realName", 101);
    }

    /**
     * Reached from the confirm and retry buttons of the validation dialogs. It goes through
     * openPicCheckActivity so the decoded verifyParams extras are attached.
     */
    private void startValidation(Activity activity) {
        Intent intent = IntentFactory.createPassIntent(activity);
        if (intent == null) {
            notifyResult(true);
            return;
        }
        openPicCheckActivity(activity, intent, "validation", 101);
    }

    // Face verification reports back with request code 100.
    private void startFaceVerify(Activity activity, PayParams payParams) {
        // The auth id comes from userParam, where doFaceCheck stored it, not from mRiskInfo
        // directly.
        Intent intent = IntentFactory.createFaceVerifyIntent(activity);
        if (intent != null) {
            // Reads payParams.userParam without a null check; doFaceCheck checked both before
            // offering this path.
            intent.putExtra("EXTRA_PARAM_AUTH_ID", payParams.userParam.getString("authId"));
            activity.startActivityForResult(intent, 100);
        } else {
            notifyResult(true);
        }
    }

    /**
     * Common launcher for login, normalize, bind-phone and real-name. It records the command in
     * mAction, then sends the command, task id, real-name level and optional extra code.
     */
    private void openPassActivity(Activity activity, Intent intent, String str, int i) {
        this.mAction = str;
        intent.putExtra("cmd", str);
        intent.putExtra("taskId", activity.getTaskId());
        // Always added, even for non-real-name commands; it is 0 unless PASS_CHECK_VERIFY set it.
        intent.putExtra("realNameLevel", this.mRealNameLevel);
        if (!TextUtils.isEmpty(this.mVerifyExtraData)) {
            intent.putExtra("tplExtraCode", this.mVerifyExtraData);
        }
        activity.startActivityForResult(intent, i);
    }

    /**
     * Handles two request codes. 101 carries a pass or picture result, routed by mAction. 100
     * carries a face result. Any other code, and a code-100 result without data, is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 101: result of the pass actions started by openPassActivity / openPicCheckActivity
        if (101 == requestCode) {
            // Copied once so the routing below uses the action recorded at launch, even if a
            // dialog button later starts another launch.
            String action = this.mAction;
            // A missing "resultCode" extra, a cancelled result or no data reads as -1, which
            // matches no success code below. Such a result always lands in the matching failure
            // dialog.
            int result = (resultCode == -1 && data != null) ? data.getIntExtra("resultCode", -1) : -1;
            // Logs the pair used for routing, for example "action:login,result:200".
            Logger.info("RiskController#onActivityResult#action:" + action + ",result:" + result);
            // Success codes per action: login 200, bindphone 300, normalize 400. Any other value,
            // including -1, shows that action's retry dialog.
            if ("login".equalsIgnoreCase(action)) {
                if (200 == result) {
                    // After an account change the cached token is flagged for refresh before
                    // payment resumes.
                    PolySTokenCache.setNeedRefresh(true);
                    onRiskPassed(false, activity);
                } else {
                    showLoginFailedDialog(activity);
                }
            } else if ("bindphone".equalsIgnoreCase(action)) {
                // Example: RESULT_OK with resultCode extra 300 while mAction is "bindphone" marks
                // the refresh, then onRiskPassed(false) resumes payment without the noRequirePhone
                // mark.
                if (300 == result) {
                    PolySTokenCache.setNeedRefresh(true);
                    onRiskPassed(false, activity);
                } else {
                    showBindPhoneFailedDialog(activity);
                }
            } else if ("normalize".equalsIgnoreCase(action)) {
                if (400 == result) {
                    PolySTokenCache.setNeedRefresh(true);
                    onRiskPassed(false, activity);
                } else {
                    showNormalizeFailedDialog(activity);
                }
            } else if ("realName".equals(action)) {
                // For realName and validation, 102 resumes payment with true, the same flag used
                // when a verifier could not be started.
                if (102 == result) {
                    notifyResult(true);
                } else if (500 == result) {
                    // Reached only when result is 500, which requires RESULT_OK and non-null data,
                    // so data is set here.
                    boolean juniorSuccess = data.getBooleanExtra("juniorRealNameSuc", false);
                    boolean seniorSuccess = data.getBooleanExtra("seniorRealNameSuc", false);
                    Logger.info("RiskController#onActivityResult#realName:" + action + "juniorRealNameSuc:" + juniorSuccess
                            + ",seniorRealNameSuc:" + seniorSuccess);
                    // Worked example: level 0 with seniorRealNameSuc false and juniorRealNameSuc
                    // true fails; level 2 with the same flags passes and resumes with false.
                    if (this.mRealNameLevel == 0) {
                        if (seniorSuccess) {
                            notifyResult(false);
                        } else {
                            showRealNameFailedDialog(activity);
                        }
                    } else if (juniorSuccess) {
                        notifyResult(false);
                    } else {
                        showRealNameFailedDialog(activity);
                    }
                } else {
                    showRealNameFailedDialog(activity);
                }
            } else if ("validation".equals(action)) {
                // Validation uses 600 as success; 102 and failures follow the same pattern as
                // realName.
                if (102 == result) {
                    notifyResult(true);
                } else if (600 == result) {
                    try {
                        // The ds and tk extras are wrapped in a JSON object, then Base64-encoded
                        // with flag 2 (NO_WRAP), so the stored passVerify has no line breaks.
                        String ds = data.getStringExtra("ds");
                        String tk = data.getStringExtra("tk");
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("ds", ds);
                        jSONObject.put("tk", tk);
                        Logger.info("RiskController#onActivityResult#ACTION_VALIDATION");
                        String passVerify = Base64.encodeToString(jSONObject.toString().getBytes(StandardCharsets.UTF_8), 2);
                        this.mPayParams.userParam.putString("passVerify", passVerify);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Payment resumes even if building the token failed; passVerify is then left
                    // as cleared at the start of the run.
                    notifyResult(false);
                } else {
                    showValidationFailedDialog(activity);
                }
            }
        } else if (requestCode == 100 && data != null) {
            // A missing RESULT_KEY_CODE reads as -1 and, like any non-zero code, shows the failure
            // dialog; only 0 resumes payment.
            int code = data.getIntExtra("RESULT_KEY_CODE", -1);
            data.getStringExtra("RESULT_KEY_MSG");
            if (code != 0) {
                showFaceVerifyFailedDialog(activity);
            } else {
                notifyResult(false);
            }
        }
    }

    /**
     * Removes the three keys the risk flows write. logicType is not removed; each flow overwrites
     * it.
     */
    private void clearRiskParams() {
        PayParams payParams = this.mPayParams;
        if (payParams != null) {
            Bundle userParam = payParams.userParam;
            if (userParam != null) {
                // Both null checks matter: with no PayParams or no bundle there is nothing to
                // clear, and the method just returns.
                userParam.remove("authId");
                this.mPayParams.userParam.remove("noRequirePhone");
                this.mPayParams.userParam.remove("passVerify");
            }
        }
    }

    /**
     * Offered after a non-zero face result. The retry button calls startFaceVerify again with the
     * auth id still in userParam. Does nothing when mPayParams is null.
     */
    private void showFaceVerifyFailedDialog(Activity activity) {
        // The retry path dereferences mPayParams.userParam, so without PayParams no dialog is
        // offered at all.
        if (this.mPayParams == null) {
            return;
        }
        Dialog dialog = new Builder().setTitleText("\u9a8c\u8bc1\u5931\u8d25\u63d0\u793a").setContentText("\u8eab\u4efd\u9a8c\u8bc1\u672a\u901a\u8fc7\uff0c\u8bf7\u901a\u8fc7\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

            @Override
            public String getButtonText() {
                return "\u53d6\u6d88";
            }

            @Override
            public OnButtonClinckListener getClickListener() {
                return new OnButtonClinckListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (RiskController.this.mChannelListView != null) {
                            RiskController.this.mChannelListView.resetPayState();
                            RiskController.this.mChannelListView.closePay(true);
                        }
                    }
                };
            }
        }, new IdentityVerifyButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Retry dialog for a real-name failure. Its confirm button calls startRealName again, and
     * cancel resets and closes the pay view.
     */
    private void showRealNameFailedDialog(Activity activity) {
        if (this.mPayParams == null) {
            return;
        }
        Dialog dialog = new Builder().setTitleText("\u9a8c\u8bc1\u5931\u8d25\u63d0\u793a").setContentText("\u8eab\u4efd\u9a8c\u8bc1\u672a\u901a\u8fc7\uff0c\u8bf7\u901a\u8fc7\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

            @Override
            public String getButtonText() {
                return "\u53d6\u6d88";
            }

            @Override
            public OnButtonClinckListener getClickListener() {
                return new OnButtonClinckListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (RiskController.this.mChannelListView != null) {
                            RiskController.this.mChannelListView.resetPayState();
                            RiskController.this.mChannelListView.closePay(true);
                        }
                    }
                };
            }
        }, new RealNameVerifyButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Retry dialog for a failed picture validation. Its retry button relaunches through
     * startValidation with the same verifyParams.
     */
    private void showValidationFailedDialog(Activity activity) {
        if (this.mPayParams == null) {
            return;
        }
        Dialog dialog = new Builder().setTitleText("\u8d26\u53f7\u9a8c\u8bc1\u5931\u8d25").setContentText("\u8eab\u4efd\u9a8c\u8bc1\u672a\u901a\u8fc7\uff0c\u8bf7\u901a\u8fc7\u9a8c\u8bc1\u540e\u518d\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new ButtonViewEntity() {

            @Override
            public String getButtonText() {
                return "\u53d6\u6d88";
            }

            @Override
            public OnButtonClinckListener getClickListener() {
                return new OnButtonClinckListener() {

                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (RiskController.this.mChannelListView != null) {
                            RiskController.this.mChannelListView.resetPayState();
                            RiskController.this.mChannelListView.closePay(true);
                        }
                    }
                };
            }
        }, new RetryValidationButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Two buttons: one ends with exitWithError and one relaunches login. Unlike the verification
     * retry dialogs, dismissing here finishes the activity instead of only closing the pay view.
     */
    private void showLoginFailedDialog(Activity activity) {
        Dialog dialog = new Builder().setTitleText("\u652f\u4ed8\u5931\u8d25").setContentText("\u4e3a\u4fdd\u969c\u60a8\u7684\u652f\u4ed8\u5b89\u5168\uff0c\u8bf7\u518d\u6b21\u5c1d\u8bd5\u91cd\u65b0\u767b\u5f55\u540e\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new LoginFailedDismissButton(this, activity), new LoginFailedReloginButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Normalize failure offers exit or retry. Its texts and buttons match the bind-phone dialog
     * below, but retry goes to startNormalize.
     */
    private void showNormalizeFailedDialog(Activity activity) {
        Dialog dialog = new Builder().setTitleText("\u652f\u4ed8\u5931\u8d25").setContentText("\u4e3a\u4fdd\u969c\u60a8\u7684\u652f\u4ed8\u5b89\u5168\uff0c\u8bf7\u518d\u6b21\u5c1d\u8bd5\u7ed1\u5b9a\u624b\u673a\u53f7\u540e\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new NormalizeFailedDismissButton(this, activity), new NormalizeFailedRetryButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Bind-phone failure offers exit or a retry through startBindPhone.
     */
    private void showBindPhoneFailedDialog(Activity activity) {
        Dialog dialog = new Builder().setTitleText("\u652f\u4ed8\u5931\u8d25").setContentText("\u4e3a\u4fdd\u969c\u60a8\u7684\u652f\u4ed8\u5b89\u5168\uff0c\u8bf7\u518d\u6b21\u5c1d\u8bd5\u7ed1\u5b9a\u624b\u673a\u53f7\u540e\u7ee7\u7eed\u652f\u4ed8").setButtonEntity(new BindPhoneFailedDismissButton(this, activity), new BindPhoneFailedRetryButton(this, activity)).build(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when login cannot start for lack of a pass activity. Both possible buttons end with
     * exitWithError.
     */
    private void showUpgradeDialog(Activity activity) {
        String str;
        if (TextUtils.isEmpty(this.mRiskTextual)) {
            str = "\u5f53\u524d\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u5c1d\u8bd5\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c\u540e\u7ee7\u7eed\u652f\u4ed8";
        } else {
            str = this.mRiskTextual;
        }
        // Both buttons are built up front; the check below decides whether the feedback one is
        // used.
        UpgradeDismissButton dismissButton = new UpgradeDismissButton(this, activity);
        FeedbackButton feedbackButton = new FeedbackButton(this, activity);
        Builder builder = new Builder().setTitleText("\u652f\u4ed8\u5931\u8d25").setContentText(str);
        // The feedback button is only offered when an answer page is available.
        if (TextUtils.isEmpty(this.mAnswerUrl)) {
            builder.setMaxButtonEntities(dismissButton);
        } else {
            builder.setMaxButtonEntities(dismissButton, feedbackButton);
        }
        Dialog build = builder.build(activity);
        build.setCancelable(false);
        build.show();
    }

    /**
     * Confirms a face check by calling startFaceVerify with the controller's PayParams, then
     * closes the dialog.
     */
    private static class FaceRiskClickListener implements OnButtonClinckListener {
        final FaceRiskButton button;

        @Override
        public void onClick(Dialog dialog) {
            // startFaceVerify launches the activity or calls notifyResult(true); either happens
            // before the dialog is dismissed.
            this.button.controller.startFaceVerify(this.button.activity, this.button.controller.mPayParams);
            dialog.dismiss();
        }

        public FaceRiskClickListener(FaceRiskButton faceRiskButton) {
            this.button = faceRiskButton;
        }
    }

    /**
     * Confirm button for the first face-check dialog. It holds the controller and activity so its
     * listener can reach private controller methods.
     */
    private static class FaceRiskButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u53bb\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FaceRiskClickListener(this);
        }

        public FaceRiskButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Retry listener for the validation-failed dialog: it runs startValidation again, then
     * dismisses.
     */
    private static class RetryValidationClickListener implements OnButtonClinckListener {
        final RetryValidationButton button;

        @Override
        public void onClick(Dialog dialog) {
            this.button.controller.startValidation(this.button.activity);
            dialog.dismiss();
        }

        public RetryValidationClickListener(RetryValidationButton retryValidationButton) {
            this.button = retryValidationButton;
        }
    }

    /**
     * Retry button of the validation-failed dialog, pairing the controller and activity for its
     * listener.
     */
    private static class RetryValidationButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u518d\u6b21\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new RetryValidationClickListener(this);
        }

        public RetryValidationButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Confirm listener for the first picture-check dialog. It shares its path with the retry
     * listener above.
     */
    private static class ValidationClickListener implements OnButtonClinckListener {
        final ValidationButton button;

        @Override
        public void onClick(Dialog dialog) {
            this.button.controller.startValidation(this.button.activity);
            dialog.dismiss();
        }

        public ValidationClickListener(ValidationButton validationButton) {
            this.button = validationButton;
        }
    }

    /**
     * Confirm button of the doPicCheck dialog.
     */
    private static class ValidationButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u53bb\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new ValidationClickListener(this);
        }

        public ValidationButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Retry listener for the real-name-failed dialog. It relaunches with the same mRealNameLevel
     * and extra code as before.
     */
    private static class RealNameVerifyClickListener implements OnButtonClinckListener {
        final RealNameVerifyButton button;

        @Override
        public void onClick(Dialog dialog) {
            this.button.controller.startRealName(this.button.activity);
            dialog.dismiss();
        }

        public RealNameVerifyClickListener(RealNameVerifyButton realNameVerifyButton) {
            this.button = realNameVerifyButton;
        }
    }

    /**
     * Confirm button of the real-name-failed dialog.
     */
    private static class RealNameVerifyButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u53bb\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new RealNameVerifyClickListener(this);
        }

        public RealNameVerifyButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Retry listener for the face-failed dialog. It reuses the auth id that doFaceCheck stored in
     * userParam.
     */
    private static class IdentityVerifyClickListener implements OnButtonClinckListener {
        final IdentityVerifyButton button;

        @Override
        public void onClick(Dialog dialog) {
            this.button.controller.startFaceVerify(this.button.activity, this.button.controller.mPayParams);
            dialog.dismiss();
        }

        public IdentityVerifyClickListener(IdentityVerifyButton identityVerifyButton) {
            this.button = identityVerifyButton;
        }
    }

    /**
     * Confirm button of the face-failed dialog.
     */
    private static class IdentityVerifyButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u53bb\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new IdentityVerifyClickListener(this);
        }

        public IdentityVerifyButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Confirm listener for the first real-name dialog from doRealNameCheck.
     */
    private static class RealNameRiskClickListener implements OnButtonClinckListener {
        final RealNameRiskButton button;

        @Override
        public void onClick(Dialog dialog) {
            this.button.controller.startRealName(this.button.activity);
            dialog.dismiss();
        }

        public RealNameRiskClickListener(RealNameRiskButton realNameRiskButton) {
            this.button = realNameRiskButton;
        }
    }

    /**
     * Confirm button of the doRealNameCheck dialog.
     */
    private static class RealNameRiskButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u53bb\u9a8c\u8bc1";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new RealNameRiskClickListener(this);
        }

        public RealNameRiskButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Exit listener for the login-failed dialog. Dismissing before exitWithError keeps the dialog
     * from being left over a finishing activity.
     */
    private static class LoginFailedDismissClickListener implements OnButtonClinckListener {
        final LoginFailedDismissButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            // The message is built now from mLogicType, not when the dialog was created.
            this.button.controller.exitWithError(this.button.activity, this.button.controller.getRiskErrorMessage());
        }

        public LoginFailedDismissClickListener(LoginFailedDismissButton loginFailedDismissButton) {
            this.button = loginFailedDismissButton;
        }
    }

    /**
     * Exit button of the login-failed dialog.
     */
    private static class LoginFailedDismissButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u6211\u77e5\u9053\u4e86";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new LoginFailedDismissClickListener(this);
        }

        public LoginFailedDismissButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Relogin listener. startLogin may show the upgrade dialog instead if the pass activity is no
     * longer available.
     */
    private static class LoginFailedReloginClickListener implements OnButtonClinckListener {
        final LoginFailedReloginButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.startLogin(this.button.activity);
        }

        public LoginFailedReloginClickListener(LoginFailedReloginButton loginFailedReloginButton) {
            this.button = loginFailedReloginButton;
        }
    }

    /**
     * Relogin button of the login-failed dialog.
     */
    private static class LoginFailedReloginButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u91cd\u65b0\u767b\u5f55";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new LoginFailedReloginClickListener(this);
        }

        public LoginFailedReloginButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Exit listener for the normalize-failed dialog; it reports the error result and finishes the
     * activity.
     */
    private static class NormalizeFailedDismissClickListener implements OnButtonClinckListener {
        final NormalizeFailedDismissButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.exitWithError(this.button.activity, this.button.controller.getRiskErrorMessage());
        }

        public NormalizeFailedDismissClickListener(NormalizeFailedDismissButton normalizeFailedDismissButton) {
            this.button = normalizeFailedDismissButton;
        }
    }

    /**
     * Exit button of the normalize-failed dialog.
     */
    private static class NormalizeFailedDismissButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u6211\u77e5\u9053\u4e86";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new NormalizeFailedDismissClickListener(this);
        }

        public NormalizeFailedDismissButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Retry listener for normalize. Without a pass activity the retry resumes payment with
     * noRequirePhone set.
     */
    private static class NormalizeFailedRetryClickListener implements OnButtonClinckListener {
        final NormalizeFailedRetryButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.startNormalize(this.button.activity);
        }

        public NormalizeFailedRetryClickListener(NormalizeFailedRetryButton normalizeFailedRetryButton) {
            this.button = normalizeFailedRetryButton;
        }
    }

    /**
     * Retry button of the normalize-failed dialog.
     */
    private static class NormalizeFailedRetryButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u91cd\u65b0\u7ed1\u5b9a";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new NormalizeFailedRetryClickListener(this);
        }

        public NormalizeFailedRetryButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Exit listener for the bind-phone-failed dialog.
     */
    private static class BindPhoneFailedDismissClickListener implements OnButtonClinckListener {
        final BindPhoneFailedDismissButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.exitWithError(this.button.activity, this.button.controller.getRiskErrorMessage());
        }

        public BindPhoneFailedDismissClickListener(BindPhoneFailedDismissButton bindPhoneFailedDismissButton) {
            this.button = bindPhoneFailedDismissButton;
        }
    }

    /**
     * Exit button of the bind-phone-failed dialog.
     */
    private static class BindPhoneFailedDismissButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u6211\u77e5\u9053\u4e86";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new BindPhoneFailedDismissClickListener(this);
        }

        public BindPhoneFailedDismissButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Retry listener for bind-phone. It records "bindphone" again, so the next result uses code
     * 300 as success.
     */
    private static class BindPhoneFailedRetryClickListener implements OnButtonClinckListener {
        final BindPhoneFailedRetryButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.startBindPhone(this.button.activity);
        }

        public BindPhoneFailedRetryClickListener(BindPhoneFailedRetryButton bindPhoneFailedRetryButton) {
            this.button = bindPhoneFailedRetryButton;
        }
    }

    /**
     * Retry button of the bind-phone-failed dialog.
     */
    private static class BindPhoneFailedRetryButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u91cd\u65b0\u7ed1\u5b9a";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new BindPhoneFailedRetryClickListener(this);
        }

        public BindPhoneFailedRetryButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Exit listener for the upgrade dialog, which is the only way out when no feedback page
     * exists.
     */
    private static class UpgradeDismissClickListener implements OnButtonClinckListener {
        final UpgradeDismissButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            this.button.controller.exitWithError(this.button.activity, this.button.controller.getRiskErrorMessage());
        }

        public UpgradeDismissClickListener(UpgradeDismissButton upgradeDismissButton) {
            this.button = upgradeDismissButton;
        }
    }

    /**
     * Exit button of the upgrade dialog; it is always present.
     */
    private static class UpgradeDismissButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u6211\u77e5\u9053\u4e86";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new UpgradeDismissClickListener(this);
        }

        public UpgradeDismissButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Feedback listener: it opens the answer page when one is set, then ends the flow with an
     * error like the exit button.
     */
    private static class FeedbackClickListener implements OnButtonClinckListener {
        final FeedbackButton button;

        @Override
        public void onClick(Dialog dialog) {
            dialog.dismiss();
            // The URL is checked again at click time, so an empty value just skips the page and
            // still exits.
            if (!TextUtils.isEmpty(this.button.controller.mAnswerUrl)) {
                Intent intent = PolyWebViewActivity.createIntent(this.button.activity, this.button.controller.mAnswerUrl);
                this.button.activity.startActivity(intent);
            }
            RiskController riskController = this.button.controller;
            // Runs after startActivity, so the web page opens as this activity finishes.
            riskController.exitWithError(this.button.activity, riskController.getRiskErrorMessage());
        }

        public FeedbackClickListener(FeedbackButton feedbackButton) {
            this.button = feedbackButton;
        }
    }

    /**
     * Feedback button of the upgrade dialog, added only when mAnswerUrl is non-empty.
     */
    private static class FeedbackButton extends ButtonViewEntity {
        final Activity activity;
        final RiskController controller;

        @Override
        public String getButtonText() {
            return "\u95ee\u9898\u53cd\u9988";
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FeedbackClickListener(this);
        }

        public FeedbackButton(RiskController riskController, Activity activity2) {
            this.controller = riskController;
            this.activity = activity2;
        }
    }

    /**
     * Left listener of an alert dialog. It logs event 237 with the server button text, then
     * reports onFailure. A null callback means only the event and the dismiss happen.
     */
    private static class FactorAlertLeftClickListener implements OnButtonClinckListener {
        final FactorAlertLeftButton button;

        @Override
        public void onClick(Dialog dialog) {
            // The attributes repeat those of event 236 plus the pressed button's text, so the
            // choice can be tied to the dialog shown.
            StatisticsUtil.onBizEvent(new StatisticsEvent("237").addAttribute("logicType", this.button.logicType).addAttribute("factorTag", this.button.factorTag).addAttribute("leftButton", this.button.buttonText));
            dialog.dismiss();
            if (this.button.callback != null) {
                this.button.callback.onFailure(this.button.activity);
            }
        }

        public FactorAlertLeftClickListener(FactorAlertLeftButton factorAlertLeftButton) {
            this.button = factorAlertLeftButton;
        }
    }

    /**
     * Left button of an alert dialog. Its text comes from the decoded verifyParams and may be
     * empty.
     */
    private static class FactorAlertLeftButton extends ButtonViewEntity {
        final Activity activity;
        final RiskCallback callback;
        final String buttonText;
        final String factorTag;
        final String logicType;

        @Override
        public String getButtonText() {
            return this.buttonText;
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FactorAlertLeftClickListener(this);
        }

        /**
         * Stores the text, logic type, factor tag, callback and activity that its click listener
         * reads.
         */
        public FactorAlertLeftButton(RiskController riskController, String str, String str2, String str3, RiskCallback riskCallback, Activity activity2) {
            this.buttonText = str;
            this.logicType = str2;
            this.factorTag = str3;
            this.callback = riskCallback;
            this.activity = activity2;
        }
    }

    /**
     * Right listener of an alert dialog. It logs event 238, builds a token from the logic type and
     * factor tag, and passes it to onResult.
     */
    private static class FactorAlertRightClickListener implements OnButtonClinckListener {
        final FactorAlertRightButton button;

        @Override
        public void onClick(Dialog dialog) {
            StatisticsUtil.onBizEvent(new StatisticsEvent("238").addAttribute("logicType", this.button.logicType).addAttribute("factorTag", this.button.factorTag).addAttribute("rightButton", this.button.buttonText));
            dialog.dismiss();
            // Example: logicType "FACTOR_ALERT" with factorTag "x" gives
            // {"logicType":"FACTOR_ALERT","factorTag":"x"} before encoding.
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("logicType", this.button.logicType);
                jSONObject.put("factorTag", this.button.factorTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info("RiskController#doFactorAlert#callPay:" + jSONObject.toString());
            // Flag 2 is NO_WRAP, so the token is one line of Base64 over the UTF-8 bytes, suitable
            // for a passVerify value.
            String encodeToString = Base64.encodeToString(jSONObject.toString().getBytes(StandardCharsets.UTF_8), 2);
            if (this.button.callback != null) {
                this.button.callback.onResult(this.button.activity, encodeToString);
            }
        }

        public FactorAlertRightClickListener(FactorAlertRightButton factorAlertRightButton) {
            this.button = factorAlertRightButton;
        }
    }

    /**
     * Right button of an alert dialog; it holds the same fields as the left one.
     */
    private static class FactorAlertRightButton extends ButtonViewEntity {
        final Activity activity;
        final RiskCallback callback;
        final String buttonText;
        final String factorTag;
        final String logicType;

        @Override
        public String getButtonText() {
            return this.buttonText;
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FactorAlertRightClickListener(this);
        }

        public FactorAlertRightButton(RiskController riskController, String str, String str2, String str3, RiskCallback riskCallback, Activity activity2) {
            this.buttonText = str;
            this.logicType = str2;
            this.factorTag = str3;
            this.callback = riskCallback;
            this.activity = activity2;
        }
    }

    /**
     * Right listener of a block dialog. It logs event 238, then passes the answer URL, possibly
     * empty, to onResult.
     */
    private static class FactorBlockRightClickListener implements OnButtonClinckListener {
        final FactorBlockRightButton button;

        @Override
        public void onClick(Dialog dialog) {
            StatisticsUtil.onBizEvent(new StatisticsEvent("238").addAttribute("logicType", this.button.logicType).addAttribute("factorTag", this.button.factorTag).addAttribute("rightButton", this.button.buttonText));
            dialog.dismiss();
            if (this.button.callback != null) {
                // Both block callbacks treat an empty URL as "open nothing" and still exit.
                this.button.callback.onResult(this.button.activity, this.button.answerUrl);
            }
        }

        public FactorBlockRightClickListener(FactorBlockRightButton factorBlockRightButton) {
            this.button = factorBlockRightButton;
        }
    }

    /**
     * Right button of a block dialog. It also carries the answer URL decoded from verifyParams.
     */
    private static class FactorBlockRightButton extends ButtonViewEntity {
        final String answerUrl;
        final Activity activity;
        final RiskCallback callback;
        final String buttonText;
        final String factorTag;
        final String logicType;

        @Override
        public String getButtonText() {
            return this.buttonText;
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FactorBlockRightClickListener(this);
        }

        /**
         * The answer URL comes last in the argument order, after the activity.
         */
        public FactorBlockRightButton(RiskController riskController, String str, String str2, String str3, RiskCallback riskCallback, Activity activity2, String str4) {
            this.buttonText = str;
            this.logicType = str2;
            this.factorTag = str3;
            this.callback = riskCallback;
            this.activity = activity2;
            this.answerUrl = str4;
        }
    }

    /**
     * Left listener of a block dialog. It logs event 237 and reports onFailure, which in both
     * callers ends with exitWithError.
     */
    private static class FactorBlockLeftClickListener implements OnButtonClinckListener {
        final FactorBlockLeftButton button;

        @Override
        public void onClick(Dialog dialog) {
            StatisticsUtil.onBizEvent(new StatisticsEvent("237").addAttribute("logicType", this.button.logicType).addAttribute("factorTag", this.button.factorTag).addAttribute("leftButton", this.button.buttonText));
            dialog.dismiss();
            if (this.button.callback != null) {
                this.button.callback.onFailure(this.button.activity);
            }
        }

        public FactorBlockLeftClickListener(FactorBlockLeftButton factorBlockLeftButton) {
            this.button = factorBlockLeftButton;
        }
    }

    /**
     * Left button of a block dialog, with text taken from the decoded verifyParams.
     */
    private static class FactorBlockLeftButton extends ButtonViewEntity {
        final Activity activity;
        final RiskCallback callback;
        final String buttonText;
        final String factorTag;
        final String logicType;

        @Override
        public String getButtonText() {
            return this.buttonText;
        }

        @Override
        public OnButtonClinckListener getClickListener() {
            return new FactorBlockLeftClickListener(this);
        }

        /**
         * Its fields match those of the alert left button; only the listener class differs.
         */
        public FactorBlockLeftButton(RiskController riskController, String str, String str2, String str3, RiskCallback riskCallback, Activity activity2) {
            this.buttonText = str;
            this.logicType = str2;
            this.factorTag = str3;
            this.callback = riskCallback;
            this.activity = activity2;
        }
    }
}
