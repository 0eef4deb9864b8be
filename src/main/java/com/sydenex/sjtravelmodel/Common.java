/*
 * Holds mutable static settings read by the model classes: server base locations, share and update
 * links, and the country, default city and cache folder names; Comment and Coupon put COUNTRY_CODE
 * into their request bodies.
 */
package com.sydenex.sjtravelmodel;

public class Common{ //公共变量
	public static String HOST = "http://203.0.113.1/";
	public static String BASE_URL = "https://203.0.113.1:8887/";
	//为分享的链接
	public static String ARTICLE_URL = "http://www.portal.example/article/article.php?id=";
	public static String RESTAURANT_URL = "http://www.portal.example/share/restaurant.php?id=";
	public static String UPDATE_URL = "http://www.portal.example/android_update.json";
	public static String DOWNLOAD_URL = "http://www.portal.example/app.apk";
	public static String COUNTRY_CODE = "日本";
	public static String DEFAULT_CITY = "东京";
	public static String CACHE_PATH = "Sjtravel_japan";
}
