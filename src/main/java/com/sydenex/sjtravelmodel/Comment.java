/*
 * Builds UTF-8 JSON request bodies for the comment endpoints and parses their JSON replies into
 * maps for the UI. Each builder fills a JSONObject with call-specific fields and then adds the
 * same client fields: terminal, device id, app version, channel and country. These come from
 * static state on MainActivity and Common. The builder then wraps the bytes in a ByteArrayEntity.
 * Signed-in calls read the user id and token from DingdingData through the passed Activity, so
 * that store must be filled before these methods run. The two parsers turn a detail or list
 * response string into HashMaps and return null when required keys are missing.
 */
package com.sydenex.sjtravelmodel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.sydenex.sjtravel.MainActivity;
import com.sydenex.sjtravel.util.DingdingData;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment
{
	/**
	 * Each URL below is built from Common.BASE_URL once, when this class is initialised, so
	 * changing Common.BASE_URL afterwards does not change these constants.
	 */
	public static final String comment_add_interface_url = Common.BASE_URL + "user/comment/add.json";  

	public static final String comment_detail_interface_url = Common.BASE_URL + "comment/detail.json";  
	
	public static final String comment_list_url = Common.BASE_URL + "comment/list.json";  
	
	public static final String http_url = Common.BASE_URL;
	
	public static final String personal_comment_list_interface_url = Common.BASE_URL + "user/comment/list.json";  
	
	public static final String comment_modify_interface_url = Common.BASE_URL + "comment/modify.json";  
	
	public static final String comment_delete_interface_url = Common.BASE_URL + "comment/delete.json";  
	
	public static final String comment_good_interface_url = Common.BASE_URL + "comment/good.json"; 
	
	public static final String comment_thanks_interface_url = Common.BASE_URL + "comment/thanks.json"; 
	
	/**
	 * Unlike the others, this endpoint is a fixed Weibo address and does not depend on
	 * Common.BASE_URL.
	 */
	public static final String comment_weibo_share_interface_url = "https://upload.api.weibo.com/2/statuses/upload.json"; 
	
	
	/**
	 * Body for looking up a single comment by its id. Java guarantees UTF-8 support, so in
	 * practice the encoding catch never fires and the entity is non-null.
	 */
	public static ByteArrayEntity review_detail(String id)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("comment_id",id);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Parses a comment detail response into display values. Returns null if the text is not a JSON
	 * object, or if any of info_from, score, lable, datetime, content, content_dst or user_info is
	 * absent, since get throws for a missing key. Scalars are stored as strings, so a score of 4.5
	 * becomes "4.5", while lable and user_info keep their raw JSON values.
	 */
	public static HashMap<String, Object> comment_detail_map(String result)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jo = null;
		try
		{
			jo = new JSONObject(result);
		} catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

		try
		{
			// The reply's info_from is exposed under the key refer, the same key the list parser
			// uses.
			map.put("refer", jo.get("info_from").toString());
			map.put("score", jo.get("score").toString());
			// This map keeps the key lable, while list items from stringToArrayCommentList use
			// label.
			map.put("lable", jo.get("lable"));
			map.put("datetime", jo.get("datetime").toString());
			map.put("content", jo.get("content").toString());
			map.put("content_dst", jo.get("content_dst").toString());
			map.put("user_info", jo.get("user_info"));
		} catch (JSONException e)

		{
			e.printStackTrace();
			return null;
		}
		try
		{
			// Read in its own try so that a missing useful does not discard an otherwise complete
			// detail map.
			map.put("useful", jo.get("useful").toString());
		} catch (JSONException e)

		{
			// "useful" is optional; default to zero
			map.put("useful", "0");
		}

		return map;
	}
	
	/**
	 * Paged list of a restaurant's comments, with nToSkip as the offset and nToReturn as the page
	 * size. For example, page 3 at 10 per page sends nToSkip 20 and nToReturn 10.
	 */
	public static ByteArrayEntity comment_list(String id, int nToSkip, int nToReturn)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("restaurant_id",id);
			jsonObject.put("nToSkip", nToSkip);
			jsonObject.put("nToReturn", nToReturn);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Same paging as comment_list, but for the signed-in user's own comments; the user is
	 * identified by the id and token entries in DingdingData instead of by a restaurant id.
	 */
	public static ByteArrayEntity mine_comment_list(Activity activity,int nToSkip, int nToReturn)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("user_id", DingdingData.getData("id",activity));
			jsonObject.put("token",DingdingData.getData("token",activity));
			jsonObject.put("nToSkip", nToSkip);
			jsonObject.put("nToReturn", nToReturn);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Parses a comment list response into a map holding count (an int) and items (a list of
	 * per-comment maps). An empty list yields the count plus an empty items list. Any item missing
	 * one of its keys makes the whole call return null rather than a partial list.
	 */
	public static HashMap<String, Object> stringToArrayCommentList(String result) // 字符串MAP对象想转换
	{
		HashMap<String, Object> nameLists = new HashMap<String, Object>();
		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(result);
			
			// getInt also accepts a numeric string, so "12" is coerced to 12.
			nameLists.put("count", jsonObject.getInt("count"));
			// The cast assumes list is a JSON array; any other type throws ClassCastException,
			// which is not caught here.
			JSONArray jsonArray = (JSONArray) jsonObject.get("list");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				Map<String, Object> listItem = new HashMap<String, Object>();
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each item stores the comment id under the key cid.
				listItem.put("cid", jo.get("id").toString());
				listItem.put("refer", jo.get("info_from").toString());
				listItem.put("datetime", jo.get("datetime").toString());
				listItem.put("content",jo.get("content").toString());
				listItem.put("score", jo.get("score").toString());
				listItem.put("user", jo.get("user_info"));
				listItem.put("label", jo.get("lable"));
				
				listItems.add(listItem);
			}
			nameLists.put("items", listItems);
		} catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}

		return nameLists; // 返回数组Map
	}
	
		/**
		 * Body for posting a status with an image to Weibo, authorised by the wb_access_token
		 * stored in DingdingData. The bitmap must be non-null because it is compressed
		 * unconditionally.
		 */
		public static ByteArrayEntity comment_weibo_share(String status,Bitmap bitmap,Activity activity){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("access_token",DingdingData.getData("wb_access_token",activity));
				jsonObject.put("status", status);

		        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		        // PNG is lossless, so Android ignores the quality argument of 50 and encodes the
		        // whole bitmap.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);  
				// NO_WRAP keeps the Base64 text on one line, so no newline characters end up
				// inside the JSON string value.
				jsonObject.put("pic", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));

				jsonObject.put("terminal", "android");
				jsonObject.put("device_id", MainActivity.DeviceId);
				jsonObject.put("app_version", MainActivity.Version);
				jsonObject.put("channel_name", MainActivity.ChannelName);
				jsonObject.put("country", Common.COUNTRY_CODE);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {}
			return entity;
		}
	/**
	 * Body for a new text-only comment. A JSONException, such as one raised by a NaN or infinite
	 * score, is swallowed here, and the partly filled object is still encoded and returned.
	 */
	public static ByteArrayEntity comment_add(String content,String title,Double score,String resturant_id,Activity activity){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content",content);
			jsonObject.put("title", title);
			jsonObject.put("user_id",DingdingData.getData("id",activity));
			jsonObject.put("user_name", DingdingData.getData("user_name",activity));
			jsonObject.put("score", score);
			jsonObject.put("restaurant_id",resturant_id);
			jsonObject.put("token",DingdingData.getData("token",activity));
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
				
		} catch (JSONException e) {
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {}
		return entity;
	}
	
	/**
	 * Variant that also sends an images array and reads the user id from the user_id entry rather
	 * than id.
	 */
	public static ByteArrayEntity comment_add(String content,String title,Double score,
			String resturant_id,JSONArray images,Activity activity){
		JSONObject jsonObject = new JSONObject();
		ByteArrayEntity entity = null;
		try {
			jsonObject.put("content",content);
			jsonObject.put("title", title);
			jsonObject.put("images", images);
			jsonObject.put("user_id",DingdingData.getData("user_id",activity));
			jsonObject.put("user_name", DingdingData.getData("user_name",activity));
			jsonObject.put("score", score);
			jsonObject.put("restaurant_id",resturant_id);
			jsonObject.put("token",DingdingData.getData("token",activity));
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
				
		} catch (JSONException e) {
			// entity has not been assigned yet, so this path returns null.
			return entity;
		}
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {}
		return entity;
	}
	
	
	/**
	 * 
	 * 修改用户点评
	 * @param content  为空字符串时不修改内容
	 * @param image_add  为添加的图片数组
	 * @param image_delete  为删除的图片数组
	 */
	public static ByteArrayEntity comment_modify(String content,Double score,
			String comment_id,JSONArray image_add,JSONArray image_delete,Activity activity){
		// content must be non-null because equals is called on it. score, comment_id and both
		// image arrays are sent as given, and the user is identified by the user_id and token
		// entries. Returns null on any JSON or encoding failure.
		JSONObject jsonObject = new JSONObject();
		try {
			if(!content.equals("")){
				jsonObject.put("content", content);
			}
			jsonObject.put("token", DingdingData.getData("token",activity));
			jsonObject.put("score", score);
			jsonObject.put("comment_id",comment_id);
			jsonObject.put("user_id", DingdingData.getData("user_id",activity));
			jsonObject.put("image_add", image_add);
			jsonObject.put("image_delete", image_delete);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		return entity;
	}
	
	/**
	 * 
	 * 删除用户点评
	 * @param comment_ids  为点评id数组
	 */
	public static ByteArrayEntity comment_delete(JSONArray comment_ids,Activity activity){
		// Sends the ids as one array, so several comments can be removed with one body. Returns
		// null if building or encoding fails.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", DingdingData.getData("token",activity));
			jsonObject.put("user_id", DingdingData.getData("user_id",activity));
			jsonObject.put("comment_ids", comment_ids);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		return entity;
	}
	
	/**
	 * comment_good 点赞
	 */
	public static ByteArrayEntity comment_good(String comment_id,int code,Activity activity){
		// Unlike the modify and delete bodies, this sends no token, and it sends user_id only when
		// one is stored. getData must not return null here, since equals is called on its result.
		JSONObject jsonObject = new JSONObject();
		try {
			String user_id = DingdingData.getData("user_id",activity);
			// An empty stored user_id leaves the key out entirely, so the body can be built
			// without a signed-in user.
			if(!user_id.equals("")){
				jsonObject.put("user_id",user_id);
			}
			jsonObject.put("code", code);
			jsonObject.put("comment_id", comment_id);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		return entity;
	}
	
	/**
	 * comment_thanks 感谢
	 */
	public static ByteArrayEntity comment_thanks(String comment_id,int code,Activity activity){
		// Same fields as comment_good: an optional user_id, the caller's code and the comment id,
		// with no token.
		JSONObject jsonObject = new JSONObject();
		try {
			String user_id = DingdingData.getData("user_id",activity);
			if(!user_id.equals("")){
				jsonObject.put("user_id",user_id);
			}
			jsonObject.put("code", code);
			jsonObject.put("comment_id", comment_id);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
			jsonObject.put("country", Common.COUNTRY_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(jsonObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		return entity;
	}
	
	
}
