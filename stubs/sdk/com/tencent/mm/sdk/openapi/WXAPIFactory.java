/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves; WeChat is a sign-in
 * service and is not rebuilt. sendReq hands the request to the WeChat app by an intent; WeChat's
 * answer is the intent that starts the app's wxapi.WXEntryActivity, read back by handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.sdk.REQUEST";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("_wx_app_id", registeredAppId);
                extras.putString("_wx_caller_package", context.getPackageName());
                try {
                    context.startActivity(new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE)
                            .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey("_wx_resp_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
