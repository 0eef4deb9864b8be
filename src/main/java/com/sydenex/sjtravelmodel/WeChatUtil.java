/*
 * Runs WeChat OAuth as one shared instance. After wechatInit registers the app, actionLogin sends
 * an auth request, WeChat answers through WXEntryActivity into handleIntent and onResp, and the
 * code is traded for a token over HTTP. A bind stops there; a login also fetches the user profile.
 * Each outcome reaches the caller only as a Handler message carrying an ActionCode and an optional
 * Bundle.
 */
package com.sydenex.sjtravelmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.AsyncHttp;
import com.sydenex.sjtravel.util.DingdingDialog;
import com.sydenex.sjtravel.util.DingdingUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUtil implements IWXAPIEventHandler {
	public String mAppid = "YOUR_WECHAT_APP_ID";
	private String mSecret = "YOUR_WECHAT_APP_SECRET";
	private IWXAPI mApi;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Chosen per actionLogin: true stops after the token, false goes on to fetch the profile.
	 */
	private Boolean mIsBind;
	
	private Boolean isInit = false;
	
	/**
	 * Holder idiom: the instance is created on the first call, with thread safety from class
	 * initialisation.
	 */
	public static WeChatUtil getWeChatUtil(){
		return WeChatUtilHolder.INSTANCE;
	}
	private static class WeChatUtilHolder{
		private static WeChatUtil INSTANCE = new WeChatUtil();
	}
	
	/**
	 * Must run before actionLogin or handleIntent, which use mApi; later calls do nothing.
	 */
	public void wechatInit(Context context){
		if( !isInit ){
			mContext = context.getApplicationContext();
			mApi = WXAPIFactory.createWXAPI(mContext, mAppid, true);
			mApi.registerApp(mAppid);
			isInit = true;
		}
	}
	
	/**
	 * A null isBind means login. Replaces mContext and mHandler, so only the latest caller gets
	 * messages, and toasts use its context.
	 */
	public void actionLogin(Context context,Handler handler,Boolean isBind){
		if(isBind==null){mIsBind = false;}else{mIsBind=isBind;};
		mContext = context;
		mHandler = handler;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sjtravel_login";
		mApi.sendReq(req);
	}
	
	/**
	 * WeChat's answer, as handed to WXEntryActivity.
	 */
	public void handleIntent(Intent intent){
		mApi.handleIntent(intent, this);
	}
	
	/**
	 * Messages are dropped when no handler has been set yet.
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
	
	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Only the ERR_OK case casts to SendAuth.Resp.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			getWeChatToken(((SendAuth.Resp) resp).code);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			pushMessage(ActionCode.BIND_IS_CANCEL,null);
			break;
		default:
			pushMessage(ActionCode.BIND_IS_ERROR,null);
			break;
		}
	}
	
	/**
	 * 用授权码换取 access_token
	 */
	private void getWeChatToken(String code){
		AsyncHttp.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + mAppid + "&secret=" + mSecret
				+ "&code=" + code + "&grant_type=authorization_code",
		new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				Log.e("WeChat", "token onFailure");
				DingdingDialog.showToast(mContext, "网络故障，授权失败，请稍候重试！");
				pushMessage(ActionCode.BIND_IS_ERROR,null);
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				try {
					JSONObject values = new JSONObject(rawJsonResponse);
					Bundle data = new Bundle();
					data.putString("openid", values.getString("openid") );
					data.putString("access_token", values.getString("access_token") );
					data.putLong("expires_in", values.getLong("expires_in") );
					// 判断是否是绑定操作
					if( mIsBind ){
						pushMessage(ActionCode.BIND_IS_SUCCESS,data);
					}else{
						getWeChatUserInfo(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pushMessage(ActionCode.BIND_IS_ERROR,null);
				}
			}
		});
	}
	
	/**
	 * 获取微信用户信息
	 */
	private void getWeChatUserInfo(final Bundle token){
		AsyncHttp.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getString("access_token")
				+ "&openid=" + token.getString("openid"),
		new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				Log.e("WeChat", "userinfo onFailure");
				DingdingDialog.showToast(mContext, "网络异常，获取个人信息失败，请重新登录");
				pushMessage(ActionCode.BIND_IS_ERROR,null);
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				Bundle data = new Bundle();
				// Derives fixed credentials from the openid: openid "abc" gives user_id
				// "weixin_abc" and its MD5 hex as the password. This bundle also carries
				// login_type and the raw profile, unlike a bind's.
				data.putString("user_id", "weixin_" + token.getString("openid") );
				data.putString("password", DingdingUtil.MD5( token.getString("openid") ));
				data.putString("access_token",token.getString("access_token"));
				data.putLong("expires_in",token.getLong("expires_in"));
				data.putString("response",rawJsonResponse);
				data.putInt("login_type",ActionCode.LOGIN_TYPE_WX);
				pushMessage(ActionCode.BIND_IS_SUCCESS,data);
			}
		});
	}
}
