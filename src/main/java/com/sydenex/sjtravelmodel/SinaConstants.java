/*
 * Holds the fixed Sina Weibo OAuth 2.0 settings: the app key, the authorization redirect page and
 * the requested scope.
 */
package com.sydenex.sjtravelmodel;

public interface  SinaConstants
{
    /**
     * 新浪微博应用的 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_SINA_APP_KEY";

    /**
     * 授权回调页
     */
    public static final String REDIRECT_URL = "http://www.travelapp.example";

    /**
     * OAuth2.0 授权时申请的 Scope
     */
    public static final String SCOPE =
            "all";
}
