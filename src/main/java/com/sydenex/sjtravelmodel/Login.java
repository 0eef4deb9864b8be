/*
 * Drives social sign-in through QQ, Weibo and WeChat, then signs the user into the app's own
 * server. initLogin must run once first; until then the provider login and callback-forwarding
 * methods skip their work and never reply. A provider reports back through a private Handler. On
 * BIND_IS_SUCCESS the provider token is stored. Then either a bind result is sent, or checkExists
 * asks the server whether the account exists, which leads on to userLogin or userV2Register.
 * Outcomes reach the caller as an ActionCode in msg.what on the caller's Handler, and results are
 * persisted through DingdingData.
 */
package com.sydenex.sjtravelmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydenex.sjtravel.MainActivity;
import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.AsyncHttp;
import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.util.DingdingDialog;
import com.sydenex.sjtravel.util.RSAUtil;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Login {

	/**
	 * Lazy holder: the JVM initializes this nested class, and so builds the single Login, on the
	 * first getLogin call, using its thread-safe class initialization.
	 */
	private static class LoginHolder {
        private static Login INSTANCE = new Login();
    }

	public static Login getLogin() {
		return LoginHolder.INSTANCE;
	}

    /**
     * Set once by initLogin and never cleared; the login and callback methods check it so the
     * provider helpers are not used before their init calls.
     */
    private Boolean isInit = false;
    /**
     * Provider helpers are taken from their own singletons when the sole Login instance is built.
     */
    private TencentUtil tencentUtil = TencentUtil.getTencentUtil();
    private SinaUtil sinaUtil = SinaUtil.getSinaUtil();
    private WeChatUtil weChatUtil = WeChatUtil.getWeChatUtil();
    
    /**
     * Initializes the three provider helpers only on the first call; later calls, even with a
     * different Context, do nothing.
     */
    public void initLogin(Context context){
    	if(!isInit){
    		tencentUtil.tencentInit(context);
    		sinaUtil.sinaInit(context);
    		weChatUtil.wechatInit(context);
    		isInit = true;
    	}
    }
	
	/**
	 * Starts QQ login. isBind selects between linking QQ to the current account (reply
	 * USER_IS_BIND) and a full sign-in that continues into checkExists. The anonymous Handler uses
	 * the no-argument constructor, so it attaches to the calling thread's Looper, and this method
	 * must run on a thread that has one.
	 */
	public void LoginQQ(Activity activity,final Boolean isBind,final Handler handler){
		
		if (isInit){
			
			// Copied into a final local so the anonymous Handler can still reach it later, when
			// calling checkExists.
			final Activity activity_open = activity;
			tencentUtil.actionLogin(activity, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case ActionCode.BIND_IS_SUCCESS:
						Bundle bundle = msg.getData();
						// The token is saved before the isBind branch, so both binding and sign-in
						// keep it under qq_access_token.
						DingdingData.writeData("qq_access_token", bundle.getString("access_token"));
						if (isBind) {
							Message msg_bind = new Message();
							msg_bind.what = ActionCode.USER_IS_BIND;
							handler.sendMessage(msg_bind);
						}else{
							DingdingData.writeData("password", bundle.getString("password"));
							checkExists(activity_open, bundle, handler);
						}
						break;
					// Any other provider code, such as a cancel or an error, is forwarded in a
					// fresh Message; only what is copied, not the provider Bundle.
					default:
						Message msg_oth = new Message();
						msg_oth.what = msg.what;
						handler.sendMessage(msg_oth);
						break;
					}
				}
				
			}, isBind);
		}
	}
	
	/**
	 * Same flow as LoginQQ, but the token is stored under wb_access_token.
	 */
	public void LoginWB(Activity activity,final Boolean isBind,final Handler handler){
		if (isInit) {
			
			final Activity activity_open = activity;
			sinaUtil.actionLogin(activity, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case ActionCode.BIND_IS_SUCCESS:
						Bundle bundle = msg.getData();
						DingdingData.writeData("wb_access_token", bundle.getString("access_token"));
						if (isBind) {
							Message msg_bind = new Message();
							msg_bind.what = ActionCode.USER_IS_BIND;
							handler.sendMessage(msg_bind);
						}else{
							DingdingData.writeData("password", bundle.getString("password"));
							checkExists(activity_open, bundle, handler);
						}
						break;
					default:
						Message msg_oth = new Message();
						msg_oth.what = msg.what;
						handler.sendMessage(msg_oth);
						break;
					}
				}
			}, isBind);
		}
	}
	
	/**
	 * Forwards the Activity's result to Weibo single sign-on; skipped when not initialized or when
	 * no SSO handler exists yet.
	 */
	public void setSinaCallBack(int requestCode, int resultCode, Intent data){
		if(isInit){
			if(sinaUtil.mSsoHandler != null){
				sinaUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Same flow as LoginQQ, but it stores wx_access_token and hands the provider the application
	 * Context rather than the Activity.
	 */
	public void LoginWX(Activity activity,final Boolean isBind,final Handler handler){
		if (isInit) {
			
			final Activity activity_open = activity;
			weChatUtil.actionLogin(activity.getApplicationContext(), new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case ActionCode.BIND_IS_SUCCESS:
						Bundle bundle = msg.getData();
						DingdingData.writeData("wx_access_token", bundle.getString("access_token"));
						if (isBind) {
							Message msg_bind = new Message();
							msg_bind.what = ActionCode.USER_IS_BIND;
							handler.sendMessage(msg_bind);
						}else{
							DingdingData.writeData("password", bundle.getString("password"));
							checkExists(activity_open, bundle, handler);
						}
						break;
					default:
						Message msg_oth = new Message();
						msg_oth.what = msg.what;
						handler.sendMessage(msg_oth);
						break;
					}
				}
			}, isBind);
		}
	}
	
	/**
	 * Passes an incoming WeChat callback Intent to the helper; any Exception is logged, not
	 * rethrown.
	 */
	public void setWeChatHandleIntent(Intent intent){
		if (isInit){
			try {
				weChatUtil.handleIntent(intent);
			} catch (Exception e) {
				Log.e("WeChatHandleIntent", e.getMessage());
			}
		}
	}
	
	/**
	 * Finishes the Activity after forwarding, even when initLogin has not run.
	 */
	public void setWeChatHandleIntent(Activity activity,Intent intent){
		setWeChatHandleIntent(intent);
		activity.finish();
	}
	
	/**
	 * Asks the server whether the provider account is already registered. The provider Bundle must
	 * carry response (the profile JSON), login_type, user_id and password, and the same Bundle is
	 * later handed to userV2Register.
	 */
	private void checkExists(final Activity activity,final Bundle bundle,final Handler handler){
		final String response = bundle.getString("response");
		final int login_type = bundle.getInt("login_type");
		final String user_id = bundle.getString("user_id");
		final String password = bundle.getString("password");
		
		Log.e("Get checkExists", "start");
		// The JSON request body is built from user_id by UserInfo.check_user.
		AsyncHttp.post(activity, UserInfo.check_user, UserInfo.check_user(user_id, user_id),"application/json", new BaseJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object errorResponse) {
				DingdingDialog.showToast(activity.getApplicationContext(), "网络连接失败");
				// The toast above reads "network connection failed". The rethrow is caught at
				// once, so its only effect is a printed stack trace; the caller learns of the
				// failure through CHECK_IS_ERROR.
				try {
					Message msg_error = new Message();
					msg_error.what = ActionCode.CHECK_IS_ERROR;
					handler.sendMessage(msg_error);
					throw throwable;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object parsedResponse) {
				Log.e("action checkExists", String.valueOf(statusCode));
				try {
					JSONObject jsonObject = new JSONObject(rawJsonResponse);
					
					// A reply without error_code sends nothing to the handler, and neither does
					// malformed JSON caught below.
					if (jsonObject.has("error_code")) {
						int error_code = jsonObject.getInt("error_code");
						if (error_code == 0) {
							// The profile and a login type name are stored before branching. Any
							// login_type other than QQ or Weibo is recorded as WeChat; for
							// example, an unknown type 7 is saved as wxinfo and weixin.
							if (login_type == ActionCode.LOGIN_TYPE_QQ){
								DingdingData.writeData("qqinfo", response);
								DingdingData.writeData("login_type", "qq");
							} else if(login_type == ActionCode.LOGIN_TYPE_WB) {
								DingdingData.writeData("wbinfo", response);
								DingdingData.writeData("login_type", "weibo");
							} else {
								DingdingData.writeData("wxinfo", response);
								DingdingData.writeData("login_type", "weixin");
							}
							// A result of exist means the account is known and is logged in; any
							// other value leads to registration with the same Bundle.
							if (jsonObject.getString("result").equals("exist")) {
								//用户已经存在,去登录
								Log.e("checkExists", "action login");
								userLogin(activity, user_id, password, handler);
							}else{
								//用户不存在,去注册
								Log.e("checkExists", "action register");
								userV2Register(activity, bundle, handler);
							}
						} else {
							// A nonzero error_code means the check itself was rejected, which is
							// reported as CHECK_REQUEST_ERROR.
							Message msg_error = new Message();
							msg_error.what = ActionCode.CHECK_REQUEST_ERROR;
							handler.sendMessage(msg_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("checkExists JSONException", e.getMessage());
				}
			}
			// Returning null skips the library's own parsing, so the parsedResponse argument
			// carries nothing and onSuccess parses rawJsonResponse itself.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}
	
	private void userRegister(final Activity activity,final Bundle bundle,final Handler handler){
		final String response = bundle.getString("response");
		final int login_type = bundle.getInt("login_type");
		final String user_id = bundle.getString("user_id");
		final String password = bundle.getString("password");
		
		JSONObject requestJson = new JSONObject();
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			requestJson.put("user_id", user_id);
			requestJson.put("password", password);
			
			if (login_type == ActionCode.LOGIN_TYPE_QQ){
				requestJson.put("qq", jsonObject);
				requestJson.put("user_name", jsonObject.getString("nickname"));
				requestJson.put("user_from", jsonObject.getString("city"));
				requestJson.put("head_image", jsonObject.getString("figureurl_qq_2"));
				requestJson.put("sex", jsonObject.getString("gender"));
				requestJson.put("regist_type", "qq");
			}else if (login_type == ActionCode.LOGIN_TYPE_WB){
				
				String sexString;
				if (jsonObject.getString("gender").equals("m")){
					sexString = "男";
				}else if (jsonObject.getString("gender").equals("f")) {
					sexString = "女";
				}else{
					sexString = "未知";
				}
				requestJson.put("weibo", jsonObject);
				requestJson.put("user_name", jsonObject.getString("name"));
				requestJson.put("user_from", jsonObject.getString("location"));
				requestJson.put("head_image", jsonObject.getString("avatar_hd"));
				requestJson.put("sex", sexString);
				requestJson.put("regist_type", "weibo");
			}else if (login_type == ActionCode.LOGIN_TYPE_WX){
				
				String sex;
				if (jsonObject.getInt("sex") == 1) sex = "男";
				else if (jsonObject.getInt("sex") == 0) sex = "女";
				else sex = "未知";
				
				requestJson.put("weixin", jsonObject);
				requestJson.put("user_name", jsonObject.getString("nickname"));
				requestJson.put("user_from", jsonObject.getString("city"));
				requestJson.put("head_image", jsonObject.getString("headimgurl"));
				requestJson.put("sex", sex);
				requestJson.put("regist_type", "weixin");
			}
			
			requestJson.put("country", "中国");
			requestJson.put("terminal", "android");
			requestJson.put("device_id", MainActivity.DeviceId);
			requestJson.put("app_version", MainActivity.Version);
			requestJson.put("channel_name", MainActivity.ChannelName);
			
			try {
				ByteArrayEntity requestEntity = new ByteArrayEntity(requestJson.toString()
						.getBytes("utf-8"));
				
				AsyncHttp.post(activity, UserInfo.register_url, requestEntity, "application/json",
						new BaseJsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						Log.e("action userRegister", "failed");
						DingdingDialog.showToast(activity.getApplicationContext(), "网络连接失败");
						try {
							Message msg_error = new Message();
							msg_error.what = ActionCode.REGISTER_IS_ERROR;
							handler.sendMessage(msg_error);
							throw throwable;
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						Log.e("action userRegister", String.valueOf(statusCode));
						try {
							JSONObject jsonObject = new JSONObject(rawJsonResponse);
							if (jsonObject.has("error_code")) {
								int error_code = jsonObject.getInt("error_code");
								if (error_code == 0) {
									
									DingdingData.writeUserInfo(activity, jsonObject);
									DingdingData.writeData("userinfo", rawJsonResponse);
									
									Message msg = new Message();
									msg.what = ActionCode.USER_IS_LOGIN;
									handler.sendMessage(msg);
									
								}else{
									Message msg_error = new Message();
									msg_error.what = ActionCode.REGISTER_REQUEST_ERROR;
									handler.sendMessage(msg_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
				
			}catch (UnsupportedEncodingException e) {
				// ignored
			}
		} catch (JSONException e) {
			// ignored
		}
	}
	
	/**
	 * Registers a new account from the provider profile and logs it in on success. The request
	 * holds user_id, password, an optional push client_id and the package name. It also carries
	 * the raw profile under qq, weibo or weixin, the normalized name, city, avatar and sex, plus
	 * fixed country, terminal and build values from MainActivity.
	 */
	public void userV2Register(final Activity activity,final Bundle bundle,final Handler handler){
		final String response = bundle.getString("response");
		final int login_type = bundle.getInt("login_type");
		final String user_id = bundle.getString("user_id");
		final String password = bundle.getString("password");
		// The push client id may be null; then client_id is left out of the request rather than
		// sent as null.
		String client_id = PushManager.getInstance().getClientid(activity);
        String packagename = activity.getPackageName();
		
		JSONObject requestJson = new JSONObject();
		
		// org.json getString and getInt throw when a key is missing, so a profile lacking, for
		// example, city ends in the outer catch and no message reaches the handler.
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			requestJson.put("user_id", user_id);
			requestJson.put("password", password);
			if(client_id != null){
				requestJson.put("client_id", client_id);
			}
            requestJson.put("package_name", packagename);
			
			if (login_type == ActionCode.LOGIN_TYPE_QQ){
				requestJson.put("qq", jsonObject);
				requestJson.put("user_name", jsonObject.getString("nickname"));
				requestJson.put("user_from", jsonObject.getString("city"));
				requestJson.put("head_image", jsonObject.getString("figureurl_qq_2"));
				// QQ gender is passed through unchanged, unlike the Weibo and WeChat branches,
				// which map codes to text.
				requestJson.put("sex", jsonObject.getString("gender"));
				requestJson.put("regist_type", "qq");
			}else if (login_type == ActionCode.LOGIN_TYPE_WB){
				
				// Maps the Weibo gender code to text: m gives 男 (male), f gives 女 (female), and
				// anything else gives 未知 (unknown).
				String sexString;
				if (jsonObject.getString("gender").equals("m")){
					sexString = "男";
				}else if (jsonObject.getString("gender").equals("f")) {
					sexString = "女";
				}else{
					sexString = "未知";
				}
				requestJson.put("weibo", jsonObject);
				requestJson.put("user_name", jsonObject.getString("name"));
				requestJson.put("user_from", jsonObject.getString("location"));
				requestJson.put("head_image", jsonObject.getString("avatar_hd"));
				requestJson.put("sex", sexString);
				requestJson.put("regist_type", "weibo");
			}else if (login_type == ActionCode.LOGIN_TYPE_WX){
				
				String sex;
				// WeChat sex is numeric: 1 maps to 男, 0 to 女, and any other value, for example 2,
				// to 未知.
				if (jsonObject.getInt("sex") == 1) sex = "男";
				else if (jsonObject.getInt("sex") == 0) sex = "女";
				else sex = "未知";
				
				requestJson.put("weixin", jsonObject);
				requestJson.put("user_name", jsonObject.getString("nickname"));
				requestJson.put("user_from", jsonObject.getString("city"));
				requestJson.put("head_image", jsonObject.getString("headimgurl"));
				requestJson.put("sex", sex);
				requestJson.put("regist_type", "weixin");
			}
			
			// Added for every login_type, so a type matching no branch still sends these fields,
			// with no profile.
			requestJson.put("country", "中国");
			requestJson.put("terminal", "android");
			requestJson.put("device_id", MainActivity.DeviceId);
			requestJson.put("app_version", MainActivity.Version);
			requestJson.put("channel_name", MainActivity.ChannelName);
			
			try {
				// The whole JSON is RSA-encoded by RSAUtil and that text becomes the body. A null
				// result reports REGISTER_IS_ERROR and returns before any network call.
				RSAUtil rsaUtil=new RSAUtil();
				String registerData=rsaUtil.encode(requestJson.toString());
				if(registerData==null){
					Message msg_error = new Message();
					msg_error.what = ActionCode.REGISTER_IS_ERROR;
					handler.sendMessage(msg_error);
					return;
				}
				ByteArrayEntity requestEntity = new ByteArrayEntity(registerData
						.getBytes("utf-8"));
				
				AsyncHttp.post(activity, UserInfo.USER_V2_REGISTER_URL, requestEntity, "application/json",
						new BaseJsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						Log.e("action userRegister", "failed");
						DingdingDialog.showToast(activity.getApplicationContext(), "网络连接失败");
						try {
							Message msg_error = new Message();
							msg_error.what = ActionCode.REGISTER_IS_ERROR;
							handler.sendMessage(msg_error);
							throw throwable;
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						Log.e("action userRegister", String.valueOf(statusCode));
						try {
							JSONObject jsonObject = new JSONObject(rawJsonResponse);
							if (jsonObject.has("error_code")) {
								int error_code = jsonObject.getInt("error_code");
								// On success the server reply is treated as the logged-in user. It
								// is stored through writeUserInfo and as raw JSON under userinfo,
								// then USER_IS_LOGIN is sent, the same ending as userLogin.
								if (error_code == 0) {
									
									DingdingData.writeUserInfo(activity, jsonObject);
									DingdingData.writeData("userinfo", rawJsonResponse);
									
									Message msg = new Message();
									msg.what = ActionCode.USER_IS_LOGIN;
									handler.sendMessage(msg);
									
								}else{
									// A nonzero error_code from the server is
									// REGISTER_REQUEST_ERROR, distinct from REGISTER_IS_ERROR,
									// which covers transport or encoding failure.
									Message msg_error = new Message();
									msg_error.what = ActionCode.REGISTER_REQUEST_ERROR;
									handler.sendMessage(msg_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return null;
					}
				});
				
			}catch (UnsupportedEncodingException e) {
				// ignored
			}
		} catch (JSONException e) {
			// ignored
		}
	}
	
	/**
	 * Logs an existing account into the server with the provider-derived credentials, the push
	 * client id and the package name. The client id may be null and is passed to login_data as is.
	 * Outcome codes mirror userV2Register, using LOGIN_* values.
	 */
	private void userLogin(final Activity activity, String user_id,String password,
			final Handler handler){
		
		String client_id = PushManager.getInstance().getClientid(activity);
        String packagename = activity.getPackageName();
		
		AsyncHttp.post(activity, UserInfo.login_url, UserInfo.login_data(user_id,password,client_id,packagename),
				"application/json", new BaseJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				Log.e("action userLogin", "failed");
				DingdingDialog.showToast(activity.getApplicationContext(), "网络连接失败");
				
				// As in checkExists, the rethrow only leads to a printed stack trace;
				// LOGIN_IS_ERROR is what the caller sees.
				try {
					Message msg_error = new Message();
					msg_error.what = ActionCode.LOGIN_IS_ERROR;
					handler.sendMessage(msg_error);
					throw throwable;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				Log.e("action userLogin", String.valueOf(statusCode));
				try {
					JSONObject jsonObject = new JSONObject(rawJsonResponse);
					// A reply lacking error_code, or invalid JSON, sends the handler nothing.
					if (jsonObject.has("error_code")) {
						int error_code = jsonObject.getInt("error_code");
						if (error_code == 0) {
							DingdingData.writeUserInfo(activity, jsonObject);
							DingdingData.writeData("userinfo", rawJsonResponse);
							Message msg = new Message();
							msg.what = ActionCode.USER_IS_LOGIN;
							handler.sendMessage(msg);
						}else{
							Message msg_error = new Message();
							msg_error.what = ActionCode.LOGIN_REQUEST_ERROR;
							handler.sendMessage(msg_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Null here leaves parsing to onSuccess, which reads rawJsonResponse directly.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}
}
