/*
 * Builds the JSON body for the city-list request, posted to CITY_LIST_URL under Common.BASE_URL.
 */
package com.sydenex.sjtravelmodel;

import com.sydenex.sjtravel.MainActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class City
{
	public static final String CITY_LIST_URL = Common.BASE_URL + "city/list.json";

	/**
	 * Fields come from MainActivity's statics; org.json's put drops a key whose value is null, so
	 * any field that onCreate has not set is absent from the body.
	 */
	public static ByteArrayEntity sendPostCityList()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("country", Common.COUNTRY_CODE);
			jsonObject.put("terminal", "android");
			jsonObject.put("device_id", MainActivity.DeviceId);
			jsonObject.put("app_version", MainActivity.Version);
			jsonObject.put("channel_name", MainActivity.ChannelName);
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
		// Null only if UTF-8 encoding is unavailable.
		return entity;
	}
}
