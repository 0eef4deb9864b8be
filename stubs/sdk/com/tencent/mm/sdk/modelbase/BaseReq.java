/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("_wx_req_transaction", transaction);
    }
}
