/*
 * Saves and restores the Weibo token in its own preferences file, apart from DingdingData's store.
 */
package com.sydenex.sjtravelmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token (uid, token, expiry) in SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * Stores the expiry time the SDK reports as a long under the expires_in key.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		preferences(context).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_IN, token.getExpiresTime())
				.commit();
	}

	/**
	 * With nothing stored, the result has an empty uid and token and an expiry of 0.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences preferences = preferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(preferences.getString(KEY_UID, ""));
		token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(preferences.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	/**
	 * Uses the given context directly, so it can be called from any screen; the file name is
	 * fixed.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
