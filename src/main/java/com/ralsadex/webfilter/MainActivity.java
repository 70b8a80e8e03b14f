/*
 * Lets the user pick an image, shrinks it, uploads it as a multipart JPEG through the FilterAPI
 * call, and toasts either the returned key or a failure message. onCreate only starts the picker,
 * and its answer lands in onActivityResult, which does all the work. The request runs on an io
 * thread, and its callbacks are moved back to the main thread.
 */
package com.ralsadex.webfilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.ralsadex.webfilter.api.FilterAPI;
import com.ralsadex.webfilter.bean.FilterResult;
import com.ralsadex.webfilter.util.APPUtils;
import com.ralsadex.webfilter.util.BitmapUtil;
import com.ralsadex.webfilter.util.RetrofitUtils;
import com.ralsadex.webfilter.util.ToastUtils;

import java.io.File;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 选择一张图片，压缩后上传到Web滤镜，并提示处理结果的key
 *
 */
public class MainActivity extends Activity {
	/**
	 * 选择图片的请求码
	 */
	private static final int REQUEST_PICK = 1;

	/**
	 * 上传图片的最大宽高
	 */
	private static final int MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set; the activity opens the gallery at once and waits for the REQUEST_PICK
		// result.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing.
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The network check comes before any file work, so an offline pick never writes the cache
		// file.
		if (!APPUtils.isNetworkOn(this)) {
			ToastUtils.showShort(R.string.no_network);
			return;
		}
		String path = BitmapUtil.getPathFromUri(this, data.getData());
		// A deleted or unknown media item has no path.
		if (path == null) {
			ToastUtils.showLong(R.string.filter_failed);
			return;
		}
		// Both bounds are MAX_SIZE, so a 3000x2000 photo goes out with its longer side at 1024, as
		// the activity test checks.
		Bitmap bitmap = BitmapUtil.compressBitmap(path, MAX_SIZE, MAX_SIZE);
		// One fixed cache file is overwritten by every pick, and the tests read it back right
		// after each upload.
		File image = BitmapUtil.saveImage(new File(getCacheDir(), "upload.jpg"), bitmap);
		MultipartBody.Part part = MultipartBody.Part.createFormData("image", image.getName(),
				RequestBody.create(MediaType.parse("image/jpeg"), image));
		final Handler handler = new Handler(Looper.getMainLooper());
		new RetrofitUtils().create(FilterAPI.class).applyFilter(part)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.from(new Executor() {
					@Override
					public void execute(Runnable command) {
						handler.post(command);
					}
				}))
				.subscribe(new Subscriber<FilterResult>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ToastUtils.showLong(R.string.filter_failed);
					}

					@Override
					public void onNext(FilterResult result) {
						// Only the key is shown; onCompleted adds nothing after it.
						ToastUtils.showLong(result.data.key);
					}
				});
	}
}
