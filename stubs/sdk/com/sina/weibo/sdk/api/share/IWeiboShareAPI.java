/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: called members only. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
