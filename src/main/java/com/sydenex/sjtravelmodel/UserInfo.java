/*
 * Holds the user-account endpoint URLs and builds the request bodies sent to them. Most builders
 * put their arguments into a JSONObject, plus shared client fields: terminal android, device id,
 * app version and channel name from MainActivity, and Common.COUNTRY_CODE. They then encode the
 * JSON text as UTF-8 and wrap the bytes in a ByteArrayEntity. edit_headimage instead returns
 * multipart RequestParams carrying the image file. The methods keep no state, so each result
 * depends only on the arguments and those static values.
 */
package com.sydenex.sjtravelmodel;

import android.util.Log;

import com.sydenex.sjtravel.MainActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /**
     * Each URL is Common.BASE_URL followed by a fixed path, computed once when the class is
     * initialized.
     */
    public static final String login_url = Common.BASE_URL + "user/login.json";
    public static final String register_url = Common.BASE_URL + "user/regist.json";
    public static final String check_user = Common.BASE_URL + "user/check.json";
    public static final String user_detail = Common.BASE_URL + "user/detail/info.json";
    public static final String user_modify = Common.BASE_URL + "user/info/modify.json";
    public static final String edit_pass = Common.BASE_URL + "user/password/modify.json";
    public static final String USER_BASE_INFO_URL = Common.BASE_URL + "user/base/info.json";
    public static final String USER_WANT_EAT_LIST = Common.BASE_URL + "eat/wanteat/list.json";
    public static final String USER_COMMENT_LIST = Common.BASE_URL + "user/comment/list.json";
    public static final String USER_V2_REGISTER_URL = Common.BASE_URL + "user/v2/regist.json";
    public static final String USER_COUPON_LIST = Common.BASE_URL + "user/coupon/list.json";

    // 用户信息列表
    public static ByteArrayEntity user_baseinfo_list(String token, String UserID, ArrayList<String> user_ids) {
        // Unlike the other builders, this one carries only user_id, token, the user_ids list as a
        // JSON array and country, without the client fields.
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;
        try {
            data.put("user_id", UserID);
            data.put("token", token);
            data.put("user_ids", new JSONArray(user_ids));
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            // A JSON error is only printed, and the body is still built from the keys put so far;
            // the same holds in the other builders except register_phone.
            e.printStackTrace();
        }
        try {
            // The JSON text is encoded as UTF-8; if that fails, the method returns null instead of
            // an entity.
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteRequestParams;
    }

    /**
     * client_id is added only when ClientID is non-null; PWORD goes in unchanged as password.
     */
    public static ByteArrayEntity login_data(String Phone, String PWORD, String ClientID, String PackageName) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", Phone);
            data.put("password", PWORD);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
            data.put("package_name", PackageName);
            if (ClientID != null)
                data.put("client_id", ClientID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteRequestParams;
    }

    /**
     * RegistType picks the extra block: qq puts jsonObject under qq, weibo puts it under weibo,
     * and any other value adds neither. A null RegistType throws NullPointerException at the first
     * equals. Code is stored as user_name, while user_from and head_image are sent empty. Here a
     * JSON error and an encoding failure both return null, not a partly filled body.
     */
    public static ByteArrayEntity register_phone(String Phone, String PWORD, String Code, String RegistType, JSONObject jsonObject) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams;

        try {
            data.put("user_id", Phone);
            data.put("password", PWORD);
            data.put("regist_type", RegistType);
            data.put("country", Common.COUNTRY_CODE);
            if (RegistType.equals("qq")) data.put("qq", jsonObject);
            if (RegistType.equals("weibo")) data.put("weibo", jsonObject);

            data.put("user_name", Code);
            data.put("user_from", "");
            data.put("head_image", "");
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            byteRequestParams = null;
            try {
                byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {

            }
        } catch (JSONException e) {
            byteRequestParams = null;
        }
        return byteRequestParams;
    }

    /**
     * myid is sent under the key mine_id, next to user_id and the client fields.
     */
    public static ByteArrayEntity check_user(String user_id, String myid) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", user_id);
            data.put("mine_id", myid);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteRequestParams;
    }

    /**
     * Adds only user_id and token to the shared client fields.
     */
    public static ByteArrayEntity user_detail(String user_id, String token) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", user_id);
            data.put("token", token);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteRequestParams;
    }

    /**
     * Both passwords are passed through exactly as given, next to user_id and token.
     */
    public static ByteArrayEntity edit_pass(String userid, String oldpass, String newpass, String token) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", userid);
            data.put("token", token);
            data.put("old_password", oldpass);
            data.put("new_password", newpass);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteRequestParams;
    }

    /**
     * head_image is put first, and it is the only put here that can throw FileNotFoundException. A
     * missing file therefore skips every later field, and the returned params carry none of them.
     */
    public static RequestParams edit_headimage(String userid, File imagefile, String token) {
        RequestParams params = new RequestParams();
        try {
            params.put("head_image", imagefile);
            params.put("user_id", userid);
            params.put("token", token);
            params.put("terminal", "android");
            params.put("device_id", MainActivity.DeviceId);
            params.put("app_version", MainActivity.Version);
            params.put("channel_name", MainActivity.ChannelName);
            params.put("country", Common.COUNTRY_CODE);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.v("data", params.toString());
        return params;
    }

    /**
     * The nickname is sent under user_name, the same key register_phone fills from Code.
     */
    public static ByteArrayEntity edit_nickname(String userid, String nickname, String token) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", userid);
            data.put("token", token);
            data.put("user_name", nickname);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body text is logged at verbose level before it is encoded.
        Log.v("data", data.toString());
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteRequestParams;
    }

    /**
     * No token is sent; nToSkip and nToReturn go in as JSON numbers under their own names,
     * unchanged.
     */
    public static ByteArrayEntity getWantEat(String user_id, int nToSkip, int nToReturn) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", user_id);
            data.put("nToSkip", nToSkip);
            data.put("nToReturn", nToReturn);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteRequestParams;
    }

    /**
     * Same body as getWantEat, with token added after user_id.
     */
    public static ByteArrayEntity getCoupon(String user_id, String token, int nToSkip, int nToReturn) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", user_id);
            data.put("token", token);
            data.put("nToSkip", nToSkip);
            data.put("nToReturn", nToReturn);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return byteRequestParams;
    }

    /**
     * The address is stored under the key user_from, which register_phone sends as an empty
     * string.
     */
    public static ByteArrayEntity edit_address(String userid, String address, String token) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", userid);
            data.put("token", token);
            data.put("user_from", address);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("data", data.toString());
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteRequestParams;
    }

    /**
     * sex is passed through as given, with no check on its value.
     */
    public static ByteArrayEntity edit_usersex(String userid, String sex, String token) {
        JSONObject data = new JSONObject();
        ByteArrayEntity byteRequestParams = null;

        try {
            data.put("user_id", userid);
            data.put("token", token);
            data.put("sex", sex);
            data.put("terminal", "android");
            data.put("device_id", MainActivity.DeviceId);
            data.put("app_version", MainActivity.Version);
            data.put("channel_name", MainActivity.ChannelName);
            data.put("country", Common.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("data", data.toString());
        try {
            byteRequestParams = new ByteArrayEntity(data.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return byteRequestParams;
    }
}
