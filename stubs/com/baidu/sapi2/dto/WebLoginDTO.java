// Stand-in for the account SDK's web-login options (com.baidu.sapi2.dto.WebLoginDTO).
package com.baidu.sapi2.dto;

public class WebLoginDTO {
    public boolean isWithYouthStyle;
}
