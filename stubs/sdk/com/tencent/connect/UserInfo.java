/* Stand-in for the QQ SDK (com.tencent.connect), which no registry serves: called members only. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Answers with the profile of the signed-in account. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getProfile() == null) {
            listener.onError(new UiError("not signed in"));
        } else {
            listener.onComplete(token.getProfile());
        }
    }
}
