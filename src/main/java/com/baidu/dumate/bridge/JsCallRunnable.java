/*
 * Packages one bridge call for later execution: the constructor stores twelve arguments, and run
 * passes them in the same order to the static SseBridge.execute. The three AtomicBoolean flags and
 * the AtomicReference are held by reference, not copied, so anything execute writes into them is
 * seen by every other holder of the same objects. Nothing is computed here, so a change to
 * execute's parameter list has to be mirrored in both the constructor and run.
 */
package com.baidu.dumate.bridge;

import com.baidu.dumate.diagnostics.DiagnosticIdentity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class JsCallRunnable implements Runnable {
    public final String method;
    public final DiagnosticIdentity callback;
    public final AtomicReference resultRef;
    public final String callbackId;
    public final JSONObject params;
    public final String namespace;
    public final SseBridge bridgeHandler;
    public final WebBridge responder;
    public final String token;
    public final AtomicBoolean finishedFlag;
    public final AtomicBoolean cancelledFlag;
    public final AtomicBoolean timeoutFlag;

    public JsCallRunnable(String method, DiagnosticIdentity callback, AtomicReference resultRef, String callbackId,
                          JSONObject params, String namespace, SseBridge bridgeHandler, WebBridge responder,
                          String token, AtomicBoolean finishedFlag, AtomicBoolean cancelledFlag,
                          AtomicBoolean timeoutFlag) {
        this.method = method;
        this.callback = callback;
        this.resultRef = resultRef;
        this.callbackId = callbackId;
        this.params = params;
        this.namespace = namespace;
        this.bridgeHandler = bridgeHandler;
        this.responder = responder;
        this.token = token;
        this.finishedFlag = finishedFlag;
        this.cancelledFlag = cancelledFlag;
        this.timeoutFlag = timeoutFlag;
    }

    @Override
    public final void run() {
        SseBridge.execute(method, callback, resultRef, callbackId, params, namespace,
                bridgeHandler, responder, token, finishedFlag, cancelledFlag, timeoutFlag);
    }
}
