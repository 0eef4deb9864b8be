/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wx_auth_scope", scope);
            bundle.putString("_wx_auth_state", state);
        }
    }

    /** The authorisation answer; code is set when the user agreed. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wx_auth_code", code);
            bundle.putString("_wx_auth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wx_auth_code");
            state = bundle.getString("_wx_auth_state");
        }
    }
}
