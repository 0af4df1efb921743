// Stand-in for the UBC telemetry SDK's privacy-consent hook (Baidu SDK, not served), as the tree's
// PrivacyAgreementChecker implements it.
package com.baidu.ubc;

public interface PrivacyChecker {
    boolean isAgreePrivacy();
}
