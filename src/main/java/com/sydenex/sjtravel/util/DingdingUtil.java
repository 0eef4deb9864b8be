/*
 * Stateless helpers: dp-to-pixel rounding, a connectivity check, an MD5 hex digest, and loading a
 * bitmap from either a file path or a URL.
 */
package com.sydenex.sjtravel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DingdingUtil {

    /**
     * Scales by screen density and adds 0.5 before truncating, so positive values round to
     * nearest: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, so 15 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as positive, and %032x pads leading zeros, so
            // the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bitmap at an image path or URL, or null when it can't be read. */
    public static Bitmap returnBitMap(String path) {
        // Any path without "://" is treated as a local file; decodeFile returns null for a missing
        // or unreadable one.
        if (!path.contains("://")) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream is = new URL(path).openStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
