/* Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: called members only. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }
}
