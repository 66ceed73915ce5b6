// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// A Weibo access token, read from the bundle the authorisation returns ("access_token").
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String token = "";

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null && bundle.getString("access_token") != null) {
            accessToken.token = bundle.getString("access_token");
        }
        return accessToken;
    }

    public String getToken() {
        return token;
    }
}
