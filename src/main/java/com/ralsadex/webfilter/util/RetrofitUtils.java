package com.ralsadex.webfilter.util;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
	private static Retrofit sRetrofit;

	/**
	 * Built once on the first call and shared, so every service uses this client and base URL.
	 * The system property webfilter.baseUrl, when set, replaces the default base URL.
	 */
	public static Retrofit getRetrofit() {
		if (sRetrofit == null) {
			synchronized (RetrofitUtils.class) {
				if (sRetrofit == null) {
					sRetrofit = new Retrofit.Builder()
							.client(HttpUtil.getInstance().getHttpClient())
							.baseUrl(System.getProperty("webfilter.baseUrl", "https://web.everphoto.cn/"))
							.addConverterFactory(GsonConverterFactory.create())
							.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
							.build();
				}
			}
		}

		return sRetrofit;
	}

	/**
	 * Goes through getRetrofit, so it also works before anything else has built the Retrofit.
	 */
	public <T> T create(final Class<T> service) {
		return getRetrofit().create(service);
	}
}
