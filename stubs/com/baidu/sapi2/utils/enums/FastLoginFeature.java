// Stand-in for the account SDK's fast-login feature enum (com.baidu.sapi2.utils.enums.FastLoginFeature).
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    WAUTH_SSO
}
