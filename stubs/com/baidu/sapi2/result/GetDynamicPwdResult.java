// Stand-in for the account SDK's SMS-code request result (com.baidu.sapi2.result.GetDynamicPwdResult).
package com.baidu.sapi2.result;

public class GetDynamicPwdResult {
    public int resultCode;
    public String resultMsg;
}
