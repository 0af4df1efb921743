/*
 * Base HTTP listener whose methods all do nothing; subclasses override what they need, and both
 * request flags default to false.
 */
package com.baidu.poly.http;

public class Callback<T> {

    public void onSuccess(T obj) {

    }

    @Deprecated
    public void onError(Throwable ex, String msg) {

    }

    public void onError(Throwable ex, int errorCode, String msg) {

    }

    public boolean isEncrypt() {
        return false;
    }

    public boolean isBdtls() {
        return false;
    }
}
