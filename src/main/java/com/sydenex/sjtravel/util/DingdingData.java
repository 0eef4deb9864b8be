package com.sydenex.sjtravel.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored strings. Methods without a context write to the store of the last context
 * handed in, so a screen reads or loads before it writes.
 */
public class DingdingData {
    private static final String STORE_NAME = "dingding_data";
    private static final String CITY_HISTORY = "city_history";
    private static SharedPreferences store;

    private static SharedPreferences store(Context context) {
        store = context.getApplicationContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return store;
    }

    /** The stored value, or "" when there is none. */
    public static String getData(String key, Context context) {
        return store(context).getString(key, "");
    }

    public static void writeData(String key, String value) {
        store.edit().putString(key, value).commit();
    }

    public static void saveCityArray(ArrayList<String> list) {
        writeData(CITY_HISTORY, new JSONArray(list).toString());
    }

    /** The saved search history, or the given list when none is saved. */
    public static ArrayList<String> loadCityArray(Context context, ArrayList<String> list) {
        String saved = getData(CITY_HISTORY, context);
        if (saved.equals("")) {
            return list;
        }
        ArrayList<String> history = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            return list;
        }
        return history;
    }

    /** Stores each field of a login or register reply under its own name. */
    public static void writeUserInfo(Activity activity, JSONObject userInfo) {
        SharedPreferences.Editor editor = store(activity).edit();
        Iterator<String> keys = userInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, userInfo.opt(key).toString());
        }
        editor.commit();
    }
}
