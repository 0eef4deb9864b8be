/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wx_resp_errcode", errCode);
        bundle.putString("_wx_resp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wx_resp_errcode");
        transaction = bundle.getString("_wx_resp_transaction");
    }
}
