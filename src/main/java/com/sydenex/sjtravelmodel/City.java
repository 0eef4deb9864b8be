package com.sydenex.sjtravelmodel;

import com.sydenex.sjtravel.MainActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class City
{
	public static final String CITY_LIST_URL = Common.BASE_URL + "city/list.json";

	public static ByteArrayEntity sendPostCityList()
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("country", Common.COUNTRY_CODE);
			localJSONObject.put("terminal", "android");
			localJSONObject.put("device_id", MainActivity.DeviceId);
			localJSONObject.put("app_version", MainActivity.Version);
			localJSONObject.put("channel_name", MainActivity.ChannelName);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try
		{
			entity = new ByteArrayEntity(localJSONObject.toString().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
