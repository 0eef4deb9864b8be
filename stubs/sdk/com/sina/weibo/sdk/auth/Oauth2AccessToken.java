/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: called members only. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo token: uid, token and the time (ms) it expires. */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** Reads uid, access_token and expires_in (seconds from now, as text or number). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (values != null) {
            accessToken.setUid(values.getString("uid", ""));
            accessToken.setToken(values.getString("access_token", ""));
            Object expiresIn = values.get("expires_in");
            if (expiresIn != null) {
                accessToken.setExpiresTime(System.currentTimeMillis()
                        + Long.parseLong(expiresIn.toString()) * 1000);
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
