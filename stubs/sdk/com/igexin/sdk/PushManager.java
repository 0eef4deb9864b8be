/* Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: no push client id. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The push client id; this stand-in has no push service, so there is none. */
    public String getClientid(Context context) {
        return null;
    }
}
