/*
 * Stand-in for the Weibo SDK's SSO sign-in (com.sina.weibo.sdk), which no registry serves: a
 * sign-in service is not rebuilt and invents no identity. authorize asks the Weibo app by
 * startActivityForResult; the app's answer, handed to authorizeCallBack, decides the outcome.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 0x7c6d;
    public static final String ACTION_SSO = "com.sina.weibo.remotessoservice";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_SSO).setPackage("com.sina.weibo")
                .putExtra("appKey", authInfo.appKey)
                .putExtra("redirectUri", authInfo.redirectUrl)
                .putExtra("scope", authInfo.scope)
                .putExtra("packagename", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /** The Weibo app's answer: its extras carry the token, or "error" when it failed. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
