/*
 * Drives Weibo sign-in and sharing through one shared instance. sinaInit builds the share API.
 * actionLogin starts SSO authorization, and its WeiboListener callback stores the token, then
 * either reports it directly or first fetches the user profile. actionShare sends a web-page
 * message to the Weibo client. Results reach the caller only as Message objects posted to the
 * Handler given to actionLogin, with what set to an ActionCode value and the token or profile in
 * the data Bundle. Fields such as mHandler, mIsBind and mContext are overwritten by each call, so
 * the latest call decides where callbacks report.
 */
package com.sydenex.sjtravelmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.AsyncHttp;
import com.sydenex.sjtravel.util.DingdingDialog;
import com.sydenex.sjtravel.util.DingdingUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.apache.http.Header;

public class SinaUtil {
	private IWeiboShareAPI mWeiboShareAPI;
	private Context mContext;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;
	/** 微博 Web 授权类，提供登陆等功能  */
	private AuthInfo mAuthInfo;
	/**  SSO 授权, 仅客户端  */
	public SsoHandler mSsoHandler;
	
	/**
	 * Receives every result message; actionShare clears it, so callbacks that arrive after a share
	 * post nothing.
	 */
	private Handler mHandler;
	/**
	 * Set by actionLogin; true sends the token bundle straight back, false goes on to the profile
	 * request first.
	 */
	private Boolean mIsBind;
	
	/**
	 * Becomes true only once sinaInit finds the Weibo client installed, so until then every
	 * sinaInit call repeats the check and resets mContext.
	 */
	private Boolean isInit = false;
	
	/**
	 * Returns the single instance held by SinaUtilHolder, which is created when that holder class
	 * is first loaded on the first call.
	 */
	public static SinaUtil getSinaUtil(){
		return SinaUtilHolder.INSTANCE;
	}
	private static class SinaUtilHolder{
		private static SinaUtil INSTANCE = new SinaUtil();
	}
	
	public void sinaInit(Context context){
		if( !isInit ){
			mContext = context.getApplicationContext();
			
			// The API object is built only once, even when isInit stays false and sinaInit runs
			// again.
			if(mWeiboShareAPI == null)
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
			if (mWeiboShareAPI.isWeiboAppInstalled()) {
				isInit = true;
			}
		}
	}
	
	/**
	 * A null isBind counts as false; the outcome arrives later in WeiboListener, which reports to
	 * the handler given here.
	 */
	public void actionLogin(Activity activity,Handler handler,Boolean isBind){
		if(isBind==null){mIsBind = false;}else{mIsBind=isBind;};
		mContext = activity.getApplicationContext();
		mHandler = handler;
		mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "all");
        mSsoHandler = new SsoHandler(activity,mAuthInfo);
		mSsoHandler.authorize(new WeiboListener());
	}
	
	/**
	 * Needs sinaInit to have run first, since mWeiboShareAPI is only assigned there. When the
	 * Weibo client is missing, nothing is sent and nothing is reported. The message text is a
	 * fixed string, while title, detail, actionUrl and the thumbnail loaded from imagePath go into
	 * the web-page object.
	 */
	public void actionShare(Activity activity,String title,String detail,String actionUrl,String imagePath){
		mContext = activity.getApplicationContext();
		mHandler = null;
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerApp();
			// 1. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject textObject = new TextObject();
			textObject.text = "请输入分享文本";
			weiboMessage.textObject = textObject;

			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = title;
			mediaObject.description = detail;
			// 设置 Bitmap 类型的缩略图到网页对象里
			mediaObject.setThumbImage( DingdingUtil.returnBitMap(imagePath) );
			mediaObject.actionUrl = actionUrl;
			mediaObject.defaultText = "舌尖旅行";
			weiboMessage.mediaObject = mediaObject;
			
			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(activity, request);
		}
	}
	/**
	 * Posts code as msg.what with data attached only when non-null; with no handler set, the
	 * result is dropped.
	 */
	private void pushMessage(int code, Bundle data) {
		if (null != mHandler) {
			Message msg = new Message();
			msg.what = code;
			if (data != null) {
				msg.setData(data);
			}
			mHandler.sendMessage(msg);
		}
	}
	
	public void handleWeiboResponse(Intent intent){
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, new IWeiboHandler.Response() {
			@Override
			public void onResponse(BaseResponse baseResp) {
			}
		});
	}
	
	class WeiboListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Log.e("Weibo","doComplete");
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			
			// The token is written through AccessTokenKeeper and then read back for each bundle
			// field, so the bundle carries the stored uid, token and expiry time.
			if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                Log.e("Weibo","getWeiboUserInfo");
                Bundle data = new Bundle();
				data.putString("uid", AccessTokenKeeper.readAccessToken(mContext).getUid() );
				data.putString("access_token", AccessTokenKeeper.readAccessToken(mContext).getToken() );
				data.putLong("expires_in", AccessTokenKeeper.readAccessToken(mContext).getExpiresTime() );
        		// 判断是否是绑定操作
                if( mIsBind ){
                	// A bind request reports success at once with only the token bundle.
                	pushMessage(ActionCode.BIND_IS_SUCCESS,data);
                }else{
                	// A plain login reports success only after the profile request finishes, using
                	// the bundle built there.
                	getWeiboUserInfo(data);
                }
            } else {
                // An invalid session shows a toast and posts BIND_IS_ERROR with no data.
                Toast.makeText(mContext, "网络故障，授权失败，请稍候重试！", Toast.LENGTH_SHORT).show();
                pushMessage(ActionCode.BIND_IS_ERROR,null);
            }
		}
		@Override
		public void onCancel() {
			pushMessage(ActionCode.BIND_IS_CANCEL,null);
		}
		@Override
		public void onWeiboException(WeiboException e) {
			DingdingDialog.showToast(mContext, "网络故障，授权失败，请稍候重试！");
			pushMessage(ActionCode.BIND_IS_ERROR,null);
		}
	}
	
	/**
	 * 获取微博用户信息
	 * @param token
	 */
	private void getWeiboUserInfo(final Bundle token){
		// Sends uid and access_token as query parameters of a GET to the users/show endpoint; the
		// callbacks below post the final result.
		AsyncHttp.get("https://api.weibo.com/2/users/show.json?uid="+ token.getString("uid") + "&access_token=" + token.getString("access_token"),
		new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				Log.e("Weibo", "onFailure");
				DingdingDialog.showToast(mContext, "网络异常，获取个人信息失败，请重新登录");
                pushMessage(ActionCode.BIND_IS_ERROR,null);
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Returning null leaves the parsed response empty, so onSuccess works only from
				// rawJsonResponse.
				return null;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				Log.e("Weibo", "onSuccess" + rawJsonResponse);
				 Bundle data = new Bundle();
				 // For uid 12345 the bundle gets user_id weibo_12345 and a password equal to
				 // DingdingUtil.MD5 of 12345. It also carries the token, its expiry, the raw
				 // profile JSON and LOGIN_TYPE_WB.
				 data.putString("user_id", "weibo_" + token.getString("uid") );
				 data.putString("password", DingdingUtil.MD5( token.getString("uid") ));
				 data.putString("access_token",token.getString("access_token"));
				 data.putLong("expires_in",token.getLong("expires_in"));
				 data.putString("response",rawJsonResponse);
				 data.putInt("login_type",ActionCode.LOGIN_TYPE_WB);
            	 pushMessage(ActionCode.BIND_IS_SUCCESS,data);
			}
		});
	}
}
