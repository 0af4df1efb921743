/*
 * Gson model for a net disk token response that carries an authorize URL and an access token, with
 * plain getters and setters.
 */
package com.baidu.tzeditor.business.netdisk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 网盘访问token
 */
public class MaterialNetToken {
    /**
     * The JSON key comes from the annotation, not the field name, so renaming the field is
     * harmless but editing the annotation value breaks parsing.
     */
    @SerializedName("authorize_url")
    private String authorizeUrl;

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthorizeUrl(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }
}
