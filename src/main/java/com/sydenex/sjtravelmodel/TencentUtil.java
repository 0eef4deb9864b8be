/*
 * Runs QQ login through one shared instance. tencentInit creates the QQAuth and Tencent objects.
 * actionLogin logs out and starts a login whose listener either reports the token or passes it to
 * getQQUserinfo, which fetches the profile. Every outcome is posted as an ActionCode message to
 * the Handler from the latest actionLogin call. tencentInit must run before actionLogin, because
 * mQQAuth is only created there.
 */
package com.sydenex.sjtravelmodel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydenex.sjtravel.util.ActionCode;
import com.sydenex.sjtravel.util.DingdingUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentUtil {
	public QQAuth mQQAuth;
	public String mAppid = "YOUR_QQ_APP_ID";
	public Tencent mTencent;
	private Context mContext;
	private Handler mHandler;
	private Boolean mIsBind;
	
	/**
	 * Set on the first tencentInit call whatever happens, so later calls keep the first context
	 * and SDK objects.
	 */
	private Boolean isInit = false;
	
	public static TencentUtil getTencentUtil(){
		return TencentUtilHolder.INSTANCE;
	}
	private static class TencentUtilHolder{
		private static TencentUtil INSTANCE = new TencentUtil();
	}
	
	public void tencentInit(Context context){
		
		if( !isInit ){
			mContext = context.getApplicationContext();
			
			mQQAuth = QQAuth.createInstance(mAppid, mContext);
			mTencent = Tencent.createInstance(mAppid, mContext);
			
			isInit = true;
		}
	}
	
	/**
	 * Posts code as msg.what with data attached only when non-null, or drops it when no handler is
	 * set.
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
	
	public QQAuth getQQAuth() {
		return mQQAuth;
	}
	
	public void actionLogin(Activity activity,Handler handler,Boolean isBind){
		if(isBind==null){mIsBind = false;}else{mIsBind=isBind;};
		mContext = activity.getApplicationContext();
		mHandler = handler;
		// Logging out before the validity check means the login is started whenever the session
		// reads as invalid afterwards.
		mQQAuth.logout(mContext);
		if (!mQQAuth.isSessionValid()) {
        	IUiListener loginIUiListener = new IUiListener() {
                // Copies openid, access_token and expires_in from the login result. If any key is
                // missing, the JSONException is only printed and no message is posted, so the
                // handler hears nothing.
                protected void doComplete(JSONObject values) {
					Log.e("QQ doComplete","values received");
					try{
						Bundle data = new Bundle();
						data.putString("openid", values.getString("openid") );
						data.putString("access_token", values.getString("access_token") );
						data.putLong("expires_in", values.getLong("expires_in") );
                		// 判断是否是绑定操作
                        if( mIsBind ){
                        	pushMessage(ActionCode.BIND_IS_SUCCESS,data);
                        }else{
                        	getQQUserinfo(data);
                        }
                	} catch (JSONException e) {
						e.printStackTrace();
					}
                }
				@Override
				public void onCancel() {
					Log.e("QQ doComplete","onCancel");
					pushMessage(ActionCode.BIND_IS_CANCEL,null);
				}
				@Override
                public void onComplete(Object response) {
					Log.e("QQ doComplete","check onComplete");
					// The response is cast to JSONObject, so a result of another type throws
					// ClassCastException here.
					doComplete((JSONObject)response);
                }

                @Override
                public void onError(UiError e) {
                	Log.e("QQ Login","check onError");
					pushMessage(ActionCode.BIND_IS_ERROR,null);
                }
            };
            mQQAuth.login(activity, "all",loginIUiListener);
        }
    }
	
	/**
	 * Reads the profile with the QQToken held by mQQAuth, so it relies on a completed login; token
	 * only supplies values for the result bundle.
	 */
	public void getQQUserinfo(final Bundle token){
		
		IUiListener userinfoIUiListener = new IUiListener() {

			@Override
			public void onError(UiError e) {
				Log.e("QQ IUiListener", "onError");
                pushMessage(ActionCode.BIND_IS_ERROR,null);
			}
			@Override
			public void onComplete(Object response) {
				Log.e("QQ IUiListener", "onComplete "+response);
				 Bundle data = new Bundle();
				 // For openid ABC the bundle gets user_id qq_ABC and a password equal to
				 // DingdingUtil.MD5 of ABC. It also carries the token, its expiry, the response
				 // text and LOGIN_TYPE_QQ.
				 data.putString("user_id", "qq_" + token.getString("openid") );
				 data.putString("password", DingdingUtil.MD5( token.getString("openid") ));
				 data.putString("access_token",token.getString("access_token"));
				 data.putLong("expires_in",token.getLong("expires_in"));
				 data.putString("response",response.toString());
				 data.putInt("login_type",ActionCode.LOGIN_TYPE_QQ);
            	pushMessage(ActionCode.BIND_IS_SUCCESS,data);
			}
			@Override
			public void onCancel() {
				Log.e("QQ IUiListener", "onCancel");
                pushMessage(ActionCode.BIND_IS_CANCEL,null);
			}
		};
		
		com.tencent.connect.UserInfo mInfo = new com.tencent.connect.UserInfo(mContext, mQQAuth.getQQToken());
        mInfo.getUserInfo(userinfoIUiListener);
	}
}
