/*
 * Stand-in for the QQ SDK's sign-in (com.tencent.connect), which no registry serves: a sign-in
 * service is not rebuilt. It invents no identity: the account that a test or a run hands it with
 * setAccount answers login; with none, login is cancelled.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
    /** {openid, access_token, expires_in, profile}, as the QQ app would answer, or null. */
    private static JSONObject handedAccount;
    private final QQToken token = new QQToken();

    public static void setAccount(JSONObject account) {
        handedAccount = account;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public void logout(Context context) {
        token.account = null;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (handedAccount == null) {
            listener.onCancel();
            return;
        }
        token.account = handedAccount;
        try {
            listener.onComplete(new JSONObject()
                    .put("openid", handedAccount.getString("openid"))
                    .put("access_token", handedAccount.getString("access_token"))
                    .put("expires_in", handedAccount.getLong("expires_in")));
        } catch (JSONException e) {
            throw new IllegalArgumentException("account lacks " + e.getMessage(), e);
        }
    }
}
