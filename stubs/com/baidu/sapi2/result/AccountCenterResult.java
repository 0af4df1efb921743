// Stand-in for the account SDK's account-center result (com.baidu.sapi2.result.AccountCenterResult).
package com.baidu.sapi2.result;

public class AccountCenterResult {
}
