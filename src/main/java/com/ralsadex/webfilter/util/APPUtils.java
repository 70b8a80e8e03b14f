/*
 * Static, stateless helpers for Android app code. Failures are mostly absorbed rather than thrown:
 * closing drops IOException, the network check assumes a connection when the lookup fails, and
 * hashing returns null. The date helpers build a new formatter on each call, so they share no
 * state.
 */
package com.ralsadex.webfilter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import org.apache.commons.codec.binary.Hex;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class APPUtils {
	/**
	 * Null is ignored and any IOException from close is dropped, so this can sit in finally
	 * blocks.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * 格式化日期为 "yy/MM/dd hh:mm:ss" 格式字符串
	 */
	@NonNull
	public static String formatDate(Date date) {
		// hh is the 12-hour hour with no AM/PM field, so 13:05:09 prints as 01:05:09. A new
		// formatter per call means no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat("yy/MM/dd hh:mm:ss", Locale.getDefault()).format(date);
	}

	/**
	 * 把时间戳格式化为 "yy/MM/dd hh:mm:ss" 格式字符串
	 */
	@NonNull
	public static String formatTime(long time) {
		return new SimpleDateFormat("yy/MM/dd hh:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 获取当前时间并返回为 "yy/MM/dd hh:mm:ss" 格式字符串
	 */
	@NonNull
	public static String getCurrentTime() {
		return formatDate(new Date());
	}

	/**
	 * 返回 TypedArray 对应的 resId 数组
	 */
	public static int[] getIntArray(Context context, @ArrayRes int id) {
		// Entries that are not resource references become 0, the default passed to getResourceId.
		// recycle must come after all reads, because the TypedArray is unusable once recycled.
		TypedArray typedArray = context.getResources().obtainTypedArray(id);
		int[] ids = new int[typedArray.length()];
		for (int i = 0; i < ids.length; ++i) {
			ids[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		return ids;
	}

	/**
	 * Check if you have or dont have the permissions
	 *
	 * @param context 上下文
	 * @param per     the permissions
	 * @return true 所有权限都有为true,否则false
	 */
	public static boolean hasPermission(Context context, String... per) {
		// An empty per returns true, and the first denied permission returns false at once.
		for (String permission : per) {
			if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * KITKAT is API 19, so level 19 itself counts.
	 */
	public static boolean isAfterAPI19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 判断当前手机是否有网络连接，默认有返回true
	 */
	public static boolean isNetworkOn(@NonNull Context context) {
		// Any exception, such as a missing service, counts as connected, while a null active
		// network counts as offline.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return true;
		}
	}

	// 计算字符串的MD5值
	public static String md5(String string) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. The result is 32 lowercase hex
			// characters, or null if anything throws, including a null string.
			digest.update(string.getBytes());
			result = Hex.encodeHexString(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
