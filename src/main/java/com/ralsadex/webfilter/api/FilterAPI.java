/*
 * Declares a Retrofit service that posts one multipart image part to the filter endpoint and emits
 * the parsed FilterResult through an RxJava Observable.
 */
package com.ralsadex.webfilter.api;

import com.ralsadex.webfilter.bean.FilterResult;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Web滤镜API
 *
 */
public interface FilterAPI {
	@Multipart
	@POST("api/cv/shinkai/web")
	Observable<FilterResult> applyFilter(@Part MultipartBody.Part image);
}
