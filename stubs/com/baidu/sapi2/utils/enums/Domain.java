// Stand-in for the account SDK's environment enum (com.baidu.sapi2.utils.enums.Domain).
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE, DOMAIN_QA
}
