/*
 * Exposes a sign key as a fixed string and declares two native methods, which rely on the "dcna"
 * library that the companion object loads through NativeLibLoader on first use of the class.
 */
package com.baidu.tzeditor.secret

import com.baidu.dumate.DuMateApplication
import nativelib.NativeLibLoader

/**
 * The type Secret key helper.
 */
class SecretKeyHelper {
    fun getSignKey(): String? {
        return "YOUR_SIGN_KEY"
    }

    private external fun getVoiceASRInternal(): String?

    private external fun getSofireInternal(): String?

    companion object {
        init {
            NativeLibLoader.load(DuMateApplication.appContext, "dcna")
        }
    }
}
