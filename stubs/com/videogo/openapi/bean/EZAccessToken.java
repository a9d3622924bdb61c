// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZAccessToken (the SDK is not served by
// any registry): the access token handed to EZOpenSDK.setAccessToken.
package com.videogo.openapi.bean;

public class EZAccessToken {
    private final String accessToken;

    public EZAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
