/*
 * Privacy counts as agreed only once the stored first_use flag is false.
 */
package com.baidu.ubc

import config.ConfigStore

class PrivacyAgreementChecker : PrivacyChecker {
    override fun isAgreePrivacy(): Boolean {
        // A missing key defaults to true, so a fresh install reports that the user has not agreed.
        return ConfigStore.getInstance()
            .getBoolean("app_user_logic", "first_use", true) == false
    }
}
