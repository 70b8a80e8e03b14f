package com.ralsadex.webfilter.util;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
	private static Retrofit sRetrofit;

	/**
	 * Built once on the first call and shared, so every service uses this client and base URL.
	 */
	public static Retrofit getRetrofit() {
		if (sRetrofit == null) {
			synchronized (RetrofitUtils.class) {
				if (sRetrofit == null) {
					sRetrofit = new Retrofit.Builder()
							.client(HttpUtil.getInstance().getHttpClient())
							.baseUrl("https://web.everphoto.cn/")
							.addConverterFactory(GsonConverterFactory.create())
							.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
							.build();
				}
			}
		}

		return sRetrofit;
	}

	/**
	 * getRetrofit must have run first, since this reads the field directly.
	 */
	public <T> T create(final Class<T> service) {
		return sRetrofit.create(service);
	}
}
