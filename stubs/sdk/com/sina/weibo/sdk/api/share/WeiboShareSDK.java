/*
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk), which no registry serves: the Weibo
 * app is not rebuilt. A share request goes to the installed Weibo app as an intent; the app's
 * answer comes back as an intent that handleWeiboResponse reads.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean registerApp() {
                // Registration here only reports whether the Weibo app is installed and sends that
                // app nothing, whereas the Weibo SDK's registerApp registers this app key with the
                // installed Weibo client.
                return isWeiboAppInstalled();
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                WebpageObject page = request.multiMessage.mediaObject;
                Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                        .putExtra("app_key", appKey)
                        .putExtra("transaction", request.transaction)
                        .putExtra("text", request.multiMessage.textObject.text)
                        .putExtra("identify", page.identify)
                        .putExtra("title", page.title)
                        .putExtra("description", page.description)
                        .putExtra("action_url", page.actionUrl)
                        .putExtra("default_text", page.defaultText)
                        .putExtra("thumb", page.thumbData);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("err_code")) {
                    return false;
                }
                BaseResponse answer = new BaseResponse();
                answer.errCode = extras.getInt("err_code");
                answer.errMsg = extras.getString("err_msg");
                answer.transaction = extras.getString("transaction");
                response.onResponse(answer);
                return true;
            }
        };
    }
}
