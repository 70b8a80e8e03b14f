/*
 * Shows toasts through an application Context held only by a weak reference, so this class keeps
 * no Context alive. register must run first; before that, mReference is null and getContext fails.
 * After the Context is collected, getContext throws NullPointerException.
 */
package com.ralsadex.webfilter.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Toast 统一管理类
 * 
 *
 */
public final class ToastUtils {

	private ToastUtils() {
	}

	/**
	 * Null until register runs, and it then holds the application Context rather than an Activity.
	 */
	private static WeakReference<Context> mReference;

	private static Context getContext() {
		Context context = mReference.get();
		if (context == null) {
			throw new NullPointerException("Must initial call ToastUtils.register(Context context) in your <? extends Application class>");
		}
		return context;
	}

	/**
	 * Must initial call ToastUtils.register(Context context) in your
	 * <? extends Application class>
	 */
	public static void register(Context context) {
		// 使用弱引用以免发生内存泄露
		mReference = new WeakReference<>(context.getApplicationContext());
	}

	public static void showLong(int msg) {
		// msg is a string resource id that Toast.makeText resolves.
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static void showLong(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static void showLongX2(int msg) {
		// Each call queues a separate toast, so the message shows twice in a row, and three times
		// for the X3 variants.
		showLong(msg);
		showLong(msg);
	}

	public static void showLongX2(String msg) {
		showLong(msg);
		showLong(msg);
	}

	public static void showLongX3(int msg) {
		showLong(msg);
		showLong(msg);
		showLong(msg);
	}

	public static void showLongX3(String msg) {
		showLong(msg);
		showLong(msg);
		showLong(msg);
	}

	public static void showShort(int msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
