/*
 * Robolectric tests of Login's QQ, Weibo and WeChat sign-in and bind flows, and of SinaUtil's
 * Weibo share. Each flow reports its outcome by posting a Message whose what is an ActionCode to
 * the handler. The handler queues these codes and answer() waits for the oldest one and removes
 * it, so each call is paired with its answer in order. QQ accounts are fed through
 * QQAuth.setAccount, Weibo answers through a result delivered to main, and WeChat answers by
 * launching WXEntryActivity. The outcome is checked through the values stored in DingdingData.
 */
package com.sydenex.sjtravel;

import static com.sydenex.sjtravel.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.util.DingdingUtil;
import com.sydenex.sjtravel_japan.wxapi.WXEntryActivity;
import com.sydenex.sjtravelmodel.AccessTokenKeeper;
import com.sydenex.sjtravelmodel.Login;
import com.sydenex.sjtravelmodel.SinaUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Outcome codes in arrival order. Any code a test does not consume shifts every later answer()
     * by one.
     */
    private final List<Integer> answers = new ArrayList<Integer>();
    /**
     * Tied to the main looper, so messages reach the list only when that looper runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.what);
        }
    };
    /**
     * A fresh MainActivity per test, used as the context for every Login call and stored value.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = startMain();
        shadowOf(main).getNextStartedActivityForResult(); // the city chooser
        // Clearing the queue ensures the next started-for-result intent a test reads is the Weibo
        // SSO request.
        shadowOf(main).clearNextStartedActivities();
        // No QQ account by default; loginErrorsReachTheCaller shows a null account ends in
        // BIND_IS_CANCEL.
        QQAuth.setAccount(null);
    }

    /**
     * Waits until a code has arrived, then removes and returns the oldest one.
     */
    private int answer() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                return !answers.isEmpty();
            }
        });
        return answers.remove(0);
    }

    /**
     * Builds the QQ sign-in data for an openid, with the token derived from it. For example,
     * "new-openid" gives "qq-token-new-openid".
     */
    private static JSONObject qqAccount(String openid) throws Exception {
        return new JSONObject().put("openid", openid).put("access_token", "qq-token-" + openid)
                .put("expires_in", 7776000).put("profile", new JSONObject().put("nickname", "小明")
                        .put("city", "上海").put("figureurl_qq_2", "http://q.example/1.png").put("gender", "男"));
    }

    /**
     * Unset keys read back as "", which bindStoresEachTokenWithoutTheBackend and
     * signInRefusalsAndCancelsReachTheCaller compare against.
     */
    private String stored(String key) {
        return DingdingData.getData(key, main);
    }

    @Test
    public void qqLoginRegistersANewUser() throws Exception {
        QQAuth.setAccount(qqAccount("new-openid"));
        Login.getLogin().LoginQQ(main, false, handler);
        assertEquals(ActionCode.USER_IS_LOGIN, answer());
        // The user id is "qq_" plus the openid, and the password is the MD5 of the openid.
        assertEquals("qq_new-openid", stored("user_id"));
        assertEquals("小明", stored("user_name"));
        assertFalse(stored("token").isEmpty());
        assertFalse(stored("id").isEmpty());
        assertEquals("qq", stored("login_type"));
        assertEquals("上海", new JSONObject(stored("qqinfo")).getString("city"));
        // The userinfo JSON and the separate token key must hold the same token.
        assertEquals(stored("token"), new JSONObject(stored("userinfo")).getString("token"));
        assertEquals(DingdingUtil.MD5("new-openid"), stored("password"));
        assertEquals("qq-token-new-openid", stored("qq_access_token"));
    }

    @Test
    public void qqLoginLogsAKnownUserIn() throws Exception {
        QQAuth.setAccount(qqAccount("known-openid"));
        Login.getLogin().LoginQQ(main, false, handler);
        assertEquals(ActionCode.USER_IS_LOGIN, answer());
        String id = stored("id"), token = stored("token");

        // A second sign-in with the same openid keeps the account id but is issued a new token.
        Login.getLogin().LoginQQ(main, false, handler);
        assertEquals(ActionCode.USER_IS_LOGIN, answer());
        assertEquals(id, stored("id"));
        assertNotEquals(token, stored("token"));
    }

    @Test
    public void loginErrorsReachTheCaller() throws Exception {
        // The backend refuses "seeded_openid", which is reported as LOGIN_REQUEST_ERROR.
        QQAuth.setAccount(qqAccount("seeded_openid"));
        Login.getLogin().LoginQQ(main, false, handler);
        assertEquals(ActionCode.LOGIN_REQUEST_ERROR, answer());

        backendDown();
        try {
            Login.getLogin().LoginQQ(main, false, handler);
            // When the backend cannot be reached, the failure is reported as CHECK_IS_ERROR.
            assertEquals(ActionCode.CHECK_IS_ERROR, answer());
        } finally {
            backendUp();
        }

        QQAuth.setAccount(null);
        Login.getLogin().LoginQQ(main, false, handler);
        assertEquals(ActionCode.BIND_IS_CANCEL, answer());
    }

    /** The Weibo app's answer to the SSO request that LoginWB started. */
    private void weiboAnswers(int resultCode, Intent data) {
        // The request must target the Weibo package; the test then feeds main the result as if
        // that app had answered.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", request.getPackage());
        shadowOf(main).receiveResult(request, resultCode, data);
    }

    private static Intent weiboToken() {
        // expires_in is passed as a string extra.
        return new Intent().putExtra("uid", "2001").putExtra("access_token", "wb-token")
                .putExtra("expires_in", "3600");
    }

    @Test
    public void bindStoresEachTokenWithoutTheBackend() throws Exception {
        backendDown();
        try {
            QQAuth.setAccount(qqAccount("bind-openid"));
            // With bind true each provider's token is stored, the answer is USER_IS_BIND, and the
            // backend is never needed.
            Login.getLogin().LoginQQ(main, true, handler);
            assertEquals(ActionCode.USER_IS_BIND, answer());
            assertEquals("qq-token-bind-openid", stored("qq_access_token"));

            Login.getLogin().LoginWB(main, true, handler);
            weiboAnswers(Activity.RESULT_OK, weiboToken());
            assertEquals(ActionCode.USER_IS_BIND, answer());
            assertEquals("wb-token", stored("wb_access_token"));
            assertEquals("2001", AccessTokenKeeper.readAccessToken(main).getUid());
            assertTrue(AccessTokenKeeper.readAccessToken(main).isSessionValid());

            Login.getLogin().LoginWX(main, true, handler);
            // The code "auth-code" yields the stored token "wx-token-1".
            weChatAnswers(BaseResp.ErrCode.ERR_OK, "auth-code");
            assertEquals(ActionCode.USER_IS_BIND, answer());
            assertEquals("wx-token-1", stored("wx_access_token"));
        } finally {
            backendUp();
        }
        // Binding never signs a user in, so user_id stays unset.
        assertEquals("", stored("user_id"));
    }

    @Test
    public void weiboLoginRegistersTheAccountOfWeibosUserApi() throws Exception {
        Login.getLogin().LoginWB(main, false, handler);
        weiboAnswers(Activity.RESULT_OK, weiboToken());
        assertEquals(ActionCode.USER_IS_LOGIN, answer());
        // The user id is "weibo_" plus the uid from the token, here 2001; the name and sex come
        // from the Weibo user reply.
        assertEquals("weibo_2001", stored("user_id"));
        assertEquals("weibo", stored("login_type"));
        assertEquals("樱花", new JSONObject(stored("wbinfo")).getString("name"));
        assertEquals("男", stored("sex"));
    }

    /** WeChat's answer starts WXEntryActivity, which hands it on and finishes. */
    private void weChatAnswers(int errCode, String code) {
        // The response is packed into a Bundle with toBundle, which is how WXEntryActivity
        // receives it in its intent extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(main, WXEntryActivity.class).putExtras(extras)).create().get();
        // Only create() runs, so the entry activity must hand the response on and finish inside
        // onCreate.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginRegistersTheAccountOfWeChatsApi() throws Exception {
        Login.getLogin().LoginWX(main, false, handler);
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "auth-code");
        assertEquals(ActionCode.USER_IS_LOGIN, answer());
        // The user id is "weixin_" plus the openid returned for the code.
        assertEquals("weixin_wx-openid-1", stored("user_id"));
        assertEquals("weixin", stored("login_type"));
        assertEquals("广州", new JSONObject(stored("wxinfo")).getString("city"));
        assertEquals("女", stored("sex"));
    }

    @Test
    public void signInRefusalsAndCancelsReachTheCaller() throws Exception {
        Login.getLogin().LoginWB(main, false, handler);
        // A token the Weibo user API rejects ends in BIND_IS_ERROR, and a cancelled SSO result
        // ends in BIND_IS_CANCEL.
        weiboAnswers(Activity.RESULT_OK, weiboToken().putExtra("access_token", "stale-token"));
        assertEquals(ActionCode.BIND_IS_ERROR, answer());

        Login.getLogin().LoginWB(main, false, handler);
        weiboAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(ActionCode.BIND_IS_CANCEL, answer());

        Login.getLogin().LoginWX(main, false, handler);
        // An unknown WeChat code is an error, while ERR_USER_CANCEL is a cancel. After all four
        // failures no user is stored.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "unknown-code");
        assertEquals(ActionCode.BIND_IS_ERROR, answer());

        Login.getLogin().LoginWX(main, false, handler);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(ActionCode.BIND_IS_CANCEL, answer());
        assertEquals("", stored("user_id"));
    }

    @Test
    public void weiboShareGoesToTheInstalledWeiboApp() throws Exception {
        File thumb = new File(main.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(thumb);
        // Writes an 8×8 PNG so the share has a real thumbnail file to read.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SinaUtil.getSinaUtil().actionShare(main, "寿司", "好吃", "http://share.example/1", thumb.getPath());
        // Without the Weibo package installed, the share starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WeiboShareSDK.WEIBO_PACKAGE;
        // Registering a package with WeiboShareSDK.WEIBO_PACKAGE makes the share send an intent to
        // it, carrying title, description, link and thumbnail bytes.
        shadowOf(main.getPackageManager()).installPackage(weibo);
        SinaUtil.getSinaUtil().actionShare(main, "寿司", "好吃", "http://share.example/1", thumb.getPath());
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiboShareSDK.WEIBO_PACKAGE, sent.getPackage());
        assertEquals("寿司", sent.getStringExtra("title"));
        assertEquals("好吃", sent.getStringExtra("description"));
        assertEquals("http://share.example/1", sent.getStringExtra("action_url"));
        assertNotNull(sent.getByteArrayExtra("thumb"));
        // Checks only that a response intent with err_code 0 is handled without throwing.
        SinaUtil.getSinaUtil().handleWeiboResponse(new Intent().putExtra("err_code", 0));
    }
}
