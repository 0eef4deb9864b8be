/*
 * Builds UTF-8 JSON request bodies for the coupon endpoints: detail, the user's claimed list, add,
 * delete and the general list. Signed-in calls read user_id and token from DingdingData through
 * the passed Activity, and every body carries Common.COUNTRY_CODE. Position is optional: -1 for
 * either coordinate means unknown, and the longitude and latitude keys are then left out. These
 * bodies omit the terminal, device and version fields that the comment bodies send.
 */
package com.sydenex.sjtravelmodel;

import android.app.Activity;

import com.sydenex.sjtravel.util.DingdingData;
import com.sydenex.sjtravel.view.LocationService;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon
{  
    /*
     * 优惠券通用信息列表接口
     */
	public  static String coupon_list_interface_url = Common.BASE_URL +"coupon/list.json"; 
	
	/*
	 * 用户已领取优惠券列表接口
	 */
	public  static String user_coupon_list_interface_url = Common.BASE_URL +"v2/user/coupon/list.json"; 
	
	
	/*
     * 优惠券详细信息接口
     */
	public  static String coupon_detail_interface_url = Common.BASE_URL +"coupon/detail.json"; 
	/**
	 * Like the other URLs here, these are fixed from Common.BASE_URL when the class is
	 * initialised, though unlike those in Comment they are not final.
	 */
	public  static String user_coupon_add_interface_url =  Common.BASE_URL +"user/coupon/add.json"; 
	public  static String user_coupon_delete_interface_url = Common.BASE_URL +"user/coupon/delete.json"; 
 
	/**
	 * Detail body for one coupon at one restaurant. Unlike the list builders, it takes the
	 * position from LocationService rather than from the caller. A JSONException is only logged,
	 * and the partly built body is still returned.
	 */
	public static  ByteArrayEntity coupon_detail( String coupon_id, String restaurant_id,Activity activity)
	{  
		JSONObject json = new JSONObject();
		try
		{
			// user_id is sent only when one is stored; getData is called twice here and must not
			// return null.
			if(!DingdingData.getData("user_id",activity).equals("")){
				json.put("user_id", DingdingData.getData("user_id",activity));
			}
			json.put("coupon_id", coupon_id);
			json.put("restaurant_id", restaurant_id);
			json.put("country", Common.COUNTRY_CODE);

			// -1 marks an unknown position
			double longitude=-1,latitude=-1;
			// Coordinates are taken only while location_status is set; otherwise both stay -1.
			if(LocationService.location_status){
				longitude = LocationService.longitude;
				latitude = LocationService.latitude;
			}
			// Both coordinates must be known, so longitude 139.7 with latitude -1 sends neither
			// key. A real coordinate of exactly -1.0 is also treated as unknown.
			if(longitude !=-1 && latitude != -1){
				json.put("longitude", longitude);
				json.put("latitude", latitude);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(json.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return entity;  
	}  
	
	/**
	 * 
	 * 用户已领取优惠券列表
	 * @param longitude  为-1时不传位置
	 * @param latitude  为-1时不传位置
	 */
	public static ByteArrayEntity user_coupon_list(int nToSkip, int nToReturn,double longitude,double latitude,Activity activity)
	{
		// Longitude and latitude here are the caller's values, not LocationService's. An encoding
		// failure returns null.
		JSONObject json = new JSONObject();
		try
		{
			json.put("user_id",DingdingData.getData("user_id",activity));
			json.put("token",DingdingData.getData("token",activity));
			json.put("nToSkip", nToSkip);
			json.put("nToReturn", nToReturn);
			json.put("country", Common.COUNTRY_CODE);
			if(longitude !=-1 && latitude != -1){
				json.put("longitude", longitude);
				json.put("latitude", latitude);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(json.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return entity;  
	}  
	/**
	 * Builds exactly the fields that delete_coupon builds; a JSONException is logged and the
	 * partial body is still returned.
	 */
	public static ByteArrayEntity add_coupon(String coupon_id, String restaurant_id,Activity activity)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("user_id", DingdingData.getData("user_id",activity));
			json.put("token", DingdingData.getData("token",activity));
			json.put("coupon_id", coupon_id);
			json.put("restaurant_id", restaurant_id);
			json.put("country", Common.COUNTRY_CODE);

		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(json.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return entity;  
	}  
	
	public static ByteArrayEntity delete_coupon(String coupon_id, String restaurant_id,Activity activity)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("user_id", DingdingData.getData("user_id",activity));
			json.put("token", DingdingData.getData("token",activity));
			json.put("coupon_id", coupon_id);
			json.put("restaurant_id", restaurant_id);
			json.put("country", Common.COUNTRY_CODE);

		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(json.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return entity;  
	}  
	
	/**
	 * Public coupon list for a region, with no user id or token. Paging uses nToSkip as the offset
	 * and nToReturn as the page size.
	 */
	public static ByteArrayEntity coupon_list(String region, double longitude,double latitude, int nToSkip, int nToReturn,Activity activity)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("region", region);
			json.put("nToSkip", nToSkip);
			json.put("nToReturn", nToReturn);
			json.put("country", Common.COUNTRY_CODE);
			if(longitude !=-1 && latitude != -1){
				json.put("longitude", longitude);
				json.put("latitude", latitude);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(json.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		return entity;  
	}  
	
	
}
