/* Stand-in for the QQ SDK (com.tencent.connect), which no registry serves: called members only. */
package com.tencent.connect.auth;

import org.json.JSONObject;

/** The signed-in QQ account: its token and its profile, or none. */
public class QQToken {
    JSONObject account;

    public boolean isSessionValid() {
        return account != null;
    }

    public JSONObject getProfile() {
        return account == null ? null : account.optJSONObject("profile");
    }
}
