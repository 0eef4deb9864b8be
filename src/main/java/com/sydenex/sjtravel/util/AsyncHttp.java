package com.sydenex.sjtravel.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * The one HTTP client of the app; every backend and SDK request goes through it.
 */
public class AsyncHttp {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, HttpEntity entity, String contentType,
            ResponseHandlerInterface responseHandler) {
        client.post(context, url, entity, contentType, responseHandler);
    }

    public static void get(String url, ResponseHandlerInterface responseHandler) {
        client.get(url, responseHandler);
    }
}
