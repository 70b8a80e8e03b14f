/*
 * Registers the application with ToastUtils when the process starts, before any activity can
 * toast.
 */
package com.ralsadex.webfilter;

import android.app.Application;

import com.ralsadex.webfilter.util.ToastUtils;

/**
 * 应用入口，注册 ToastUtils
 *
 */
public class WebFilterApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ToastUtils.register(this);
	}
}
