package com.ralsadex.webfilter.util;

import okhttp3.OkHttpClient;

/**
 * 持有全局唯一的 OkHttpClient
 *
 */
public class HttpUtil {
	private static HttpUtil sInstance;

	private final OkHttpClient mHttpClient = new OkHttpClient();

	/**
	 * Built once on the first call and shared, like RetrofitUtils.getRetrofit.
	 */
	public static HttpUtil getInstance() {
		if (sInstance == null) {
			synchronized (HttpUtil.class) {
				if (sInstance == null) {
					sInstance = new HttpUtil();
				}
			}
		}

		return sInstance;
	}

	public OkHttpClient getHttpClient() {
		return mHttpClient;
	}
}
