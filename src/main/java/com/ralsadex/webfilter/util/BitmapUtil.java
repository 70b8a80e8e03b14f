package com.ralsadex.webfilter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.IntRange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 压缩与保存等相关API
 * 
 *
 */
public class BitmapUtil {
	/**
	 * 按最大宽高的约束条件压缩图片
	 *
	 * @param source
	 *            源Bitmap
	 * @param maxWidth
	 *            约束条始宽
	 * @param maxHeight
	 *            约束条始高
	 */
	public static Bitmap compressBitmap(Bitmap source, int maxWidth, int maxHeight) {
		// A null source passes through. When a side exceeds its limit, the smaller of the two
		// ratios scales both sides. Example: 4000x3000 against 1000x1000 gives scale 0.25, so the
		// result is 1000x750.
		if (source != null) {
			float scale;
			int srcWidth = source.getWidth(), srcHeight = source.getHeight();

			if (srcWidth > maxWidth || srcHeight > maxHeight) {
				scale = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
			} else {
				return source;
			}

			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			Bitmap target = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
			// The source is recycled when a new bitmap was made, so callers must not use it
			// afterwards.
			if (target != source) {
				source.recycle();
			}
			return target;
		}
		return source;
	}

	/**
	 * 按最大宽高的约束条件压缩图片
	 *
	 * @param source
	 *            源Bitmap输入流
	 * @param maxWidth
	 *            约束条始宽
	 * @param maxHeight
	 *            约束条始高
	 */
	public static Bitmap compressBitmap(InputStream source, int maxWidth, int maxHeight) {
		Bitmap bitmap;
		// 判断源Bitmap是否处于可恢复大小状态
		if (source.markSupported()) {
			// The caller must have marked the stream at the image start. Reading Exif consumes the
			// stream, and each reset rewinds it for the bounds pass and then the full decode.
			int angle = getImageSpinAngle(source);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				source.reset();
				// 将图片从流中读取出来
				BitmapFactory.decodeStream(source, null, options);
				// 设置缩放比例
				options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
				options.inJustDecodeBounds = false;
				source.reset();
				bitmap = BitmapFactory.decodeStream(source, null, options);
			} catch (IOException e) {
				bitmap = null;
				e.printStackTrace();
			}
			bitmap = rotatingImage(angle, bitmap);
		} else {
			// Without mark support the stream is read once, with no Exif rotation and no
			// subsampling; scaling happens only after decoding.
			bitmap = BitmapFactory.decodeStream(source);
		}
		return compressBitmap(bitmap, maxWidth, maxHeight);
	}

	/**
	 * 按最大宽高的约束条件压缩图片，并按 Exif 方向旋转
	 *
	 * @param path
	 *            源Bitmap路径
	 * @param maxWidth
	 *            约束条始宽
	 * @param maxHeight
	 *            约束条始高
	 */
	public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
		// Exif is read first. The first decode reads only bounds, the second decodes subsampled,
		// then rotation and exact scaling follow.
		int angle = getImageSpinAngle(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 只读取图片的宽高
		BitmapFactory.decodeFile(path, options);
		// 设置缩放比例
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return compressBitmap(rotatingImage(angle, bitmap), maxWidth, maxHeight);
	}

	/**
	 * 按最大宽高的约束条件压缩图片（不处理旋转）
	 */
	public static Bitmap compressBitmapHard(String imgFile, int maxWidth, int maxHeight) {
		// 解码图片的长宽
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile, opts);
		int outHeight = opts.outHeight;
		int outWidth = opts.outWidth;
		// 计算缩放比例
		int inSampleSize = 1;
		// Doubles inSampleSize while both half sides still exceed their limits. Example: 4000x3000
		// against 1000x1000 gives halves 2000x1500, then inSampleSize 2, then it stops at
		// 1000 > 1000.
		if (outHeight > maxHeight || outWidth > maxWidth) {
			int halfHeight = outHeight / 2;
			int halfWidth = outWidth / 2;
			while (halfHeight / inSampleSize > maxHeight && halfWidth / inSampleSize > maxWidth) {
				inSampleSize *= 2;
			}
		}
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		// 获取缩放比例
		int ceilHeight = (int) Math.ceil(opts.outHeight / (float) maxHeight);
		int ceilWidth = (int) Math.ceil(opts.outWidth / (float) maxWidth);
		if (ceilHeight > 1 || ceilWidth > 1) {
			if (ceilHeight > ceilWidth) {
				opts.inSampleSize = ceilHeight;
			} else {
				opts.inSampleSize = ceilWidth;
			}
		}
		// 重新读入图片，注意这次要把opts.inJustDecodeBounds 设为 false啦
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgFile, opts);
	}

	/**
	 * 按正中央位置裁切Bitmap（长度为宽高的较小值，此处的大小与裁切大小成正比，小于该大小产生放大裁切，反之缩小裁切）
	 *
	 * @param source
	 *            源Bitmap
	 */
	public static Bitmap cropBitmap(Bitmap source) {
		// The square side is the shorter edge, so the crop always fits.
		int length = Math.min(source.getWidth(), source.getHeight());
		return cropBitmap(source, length, length);
	}

	/**
	 * 按正中央位置裁切Bitmap（支持任意宽高）
	 *
	 * @param source
	 *            源Bitmap
	 * @param width
	 *            裁切后图片的宽度
	 * @param height
	 *            裁切后图片的高度
	 */
	public static Bitmap cropBitmap(Bitmap source, int width, int height) {
		// At the same size the source itself is returned. A larger source is cropped from the
		// centre and recycled. A smaller one throws.
		if (source.getWidth() != width || source.getHeight() != height) {
			if (source.getWidth() >= width && source.getHeight() >= height) {
				// 定义截取 Bitmap 区域矩形
				Rect rect = new Rect();
				// 计算区域矩形左坐标
				rect.left = (source.getWidth() - width) / 2;
				// 区域矩形右坐标
				rect.right = rect.left + width;
				// 区域矩形上坐标
				rect.top = (source.getHeight() - height) / 2;
				// 区域矩形下坐标
				rect.bottom = rect.top + height;
				// Example: 1000x800 cropped to 600x600 starts at left 200, top 100.
				Bitmap target = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
				if (source != target) {
					source.recycle();
				}
				return target;
			}

			throw new IllegalArgumentException(
					String.format(
							"The bitmap size is %sX%s,the expect size is %sX%s",
							source.getWidth(),
							source.getHeight(),
							width,
							height
					)
			);
		}

		return source;
	}

	/**
	 * 压缩Bitmap并且按正中央位置裁切Bitmap（支持任意宽高）
	 *
	 * @param path
	 *            源Bitmap路径
	 * @param width
	 *            裁切后图片的宽度
	 * @param height
	 *            裁切后图片的高度
	 */
	public static Bitmap cropBitmap(String path, int width, int height) {
		// The longer side is capped at max(width, height), then the largest centre crop in the
		// width:height ratio is taken and scaled to width x height.
		int size = Math.max(width, height);
		Bitmap bitmap = compressBitmap(path, size, size);
		float scale = Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
		Bitmap crop = cropBitmap(bitmap, (int) (width * scale), (int) (height * scale));
		return Bitmap.createScaledBitmap(crop, width, height, true);
	}

	/**
	 * 选择画面旋转角度
	 */
	private static int determineAngle(int orientation) {
		// Mirrored and other orientations map to 0, so they are not rotated.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: {
				return 90;
			}
			case ExifInterface.ORIENTATION_ROTATE_180: {
				return 180;
			}
			case ExifInterface.ORIENTATION_ROTATE_270: {
				return 270;
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * 获取源Bitmap输入流旋转角度
	 * Android7.0(API 24)以上 ExifInterface 支持 InputStream 与 AssetFileDescriptors 方式获取 ExifInterface 进而获取图片旋转角度属性，降低了内存的消耗
	 *
	 * @param source
	 *            源Bitmap输入流
	 */
	public static int getImageSpinAngle(InputStream source) {
		int angle = 0;
		// Below API 24 ExifInterface cannot read a stream, so 0 is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				ExifInterface exifInterface = new ExifInterface(source);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				angle = determineAngle(orientation);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return angle;
	}

	/**
	 * 获取源Bitmap的路径旋转角度
	 *
	 * @param source
	 *            源Bitmap路径
	 */
	public static int getImageSpinAngle(String source) {
		int angle = 0;
		// A missing or unreadable file gives 0.
		try {
			ExifInterface exifInterface = new ExifInterface(source);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			angle = determineAngle(orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return angle;
	}

	/**
	 * 通过Uri获取文件路径
	 *
	 * @param uri
	 *            Uri
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path;
		// content Uris are resolved through MediaStore. Any other scheme returns the Uri path as
		// is.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			path = queryPath(context, uri);
		} else {
			path = uri.getPath();
		}

		return path;
	}

	/**
	 * 改变图片透明度
	 *
	 * @param source
	 *            源Bitmap
	 * @param alpha
	 *            透明度范围 0~255
	 */
	public static Bitmap getTransparentBitmap(Bitmap source, @IntRange(from = 0, to = 255) int alpha) {
		Paint paint = new Paint();
		// Always ARGB_8888 so the alpha is kept. The source is not recycled.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		paint.setAlpha(alpha);
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}

	/**
	 * 读取输入流生产Bitmap
	 *
	 * @param source
	 *            源Bitmap输入流
	 * @return 返回原尺寸的Bitmap
	 */
	public static Bitmap loadBitmap(InputStream source) {
		Bitmap bitmap;
		// 判断源Bitmap是否处于可恢复大小状态
		if (source.markSupported()) {
			// The stream needs the same mark as compressBitmap(InputStream). The result is not
			// scaled.
			int angle = getImageSpinAngle(source);
			try {
				source.reset();
				bitmap = BitmapFactory.decodeStream(source);
			} catch (IOException e) {
				bitmap = null;
				e.printStackTrace();
			}
			bitmap = rotatingImage(angle, bitmap);
		} else {
			bitmap = BitmapFactory.decodeStream(source);
		}
		return bitmap;
	}

	/**
	 * 通过ContentProvider查询Bitmap路径
	 *
	 * @param uri
	 *            Uri
	 */
	public static String queryPath(Context context, Uri uri) {
		String path = null;
		String[] filePathColumns = {MediaStore.Images.Media.DATA};
		// A null or empty cursor, or a null column value, gives null.
		Cursor cursor = context.getContentResolver().query(uri, filePathColumns, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 根据旋转角度 旋转 Bitmap
	 *
	 * @param angle
	 *            旋转角度
	 * @param source
	 *            源Bitmap
	 */
	public static Bitmap rotatingImage(int angle, Bitmap source) {
		// A null source passes through. The source is recycled when rotation made a new bitmap.
		// Example: 90 turns 400x300 into 300x400.
		if (angle != 0 && source != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap rotate = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			if (rotate != source) {
				source.recycle();
			}
			return rotate;

		}
		return source;
	}

	/**
	 * 计算压缩比参数
	 *
	 * @param options
	 *            options
	 * @param maxWidth
	 *            约束图片最大宽度
	 * @param maxHeight
	 *            约束图片最大高度
	 */
	public static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Uses the smaller ratio, truncated, and never below 1. Example: 4000x3000 against
		// 1000x1000 gives min(4.0, 3.0) = 3.
		int scale = 1;
		int width = options.outWidth, height = options.outHeight;
		if (height > maxHeight || width > maxWidth) {
			final float widthScale = (float) width / maxWidth;
			final float heightScale = (float) height / maxHeight;
			scale = (int) Math.min(widthScale, heightScale);
		}

		// scale == 1 不压缩原图
		scale = Math.max(1, scale);

		// BitmapFactory.Options在处理 inSampleSize 是向下取最邻近的偶数; 注意：这里是偶数,例：inSampleSize = 3,则向下取2.

		return scale;
	}

	/**
	 * 保存图片到指定路径，默认不压缩图片
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(File path, Bitmap bitmap) {
		return saveImage(path.getAbsolutePath(), bitmap);
	}

	/**
	 * 保存图片到指定路径，默认不压缩图片，保存为 JPEG 格式
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(String path, Bitmap bitmap) {
		return saveImage(path, bitmap, 100);
	}

	/**
	 * 保存图片到指定路径
	 * 注意：quality [0,100] 取值越大质量越高
	 * 【压缩模式, CompressFormat】-【功能】-【是否支持透明色彩通道】-【质量表现】
	 * 1、Bitmap.CompressFormat.WEBP   强大的 WebP ，但需 Android Build.VERSION_CODES.JELLY_BEAN(API 16) 以上        YES 最优
	 * 2、Bitmap.CompressFormat.PNG    最普通 PNG                                                                    YES 像素无损，但文件较大
	 * 3、Bitmap.CompressFormat.JPEG   最普通 JPEG 图片，可调节质量                                                     NO  质量由 [0,100] 控制
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(String path, Bitmap bitmap, @IntRange(from = 0, to = 100) int quality) {
		return saveImage(path, bitmap, Bitmap.CompressFormat.JPEG, quality);
	}

	/**
	 * 保存图片到指定路径，质量为 100
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		return saveImage(path, bitmap, format, 100);
	}

	/**
	 * 保存图片到指定路径
	 * 注意：quality [0,100] 取值越大质量越高
	 * 【压缩模式, CompressFormat】-【功能】-【是否支持透明色彩通道】-【质量表现】
	 * 1、Bitmap.CompressFormat.WEBP   强大的 WebP ，但需 Android Build.VERSION_CODES.JELLY_BEAN(API 16) 以上        YES 最优
	 * 2、Bitmap.CompressFormat.PNG    最普通 PNG                                                                    YES 像素无损，但文件较大
	 * 3、Bitmap.CompressFormat.JPEG   最普通 JPEG 图片，可调节质量                                                     NO  质量由 [0,100] 控制
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(String path, Bitmap bitmap, Bitmap.CompressFormat format, @IntRange(from = 0, to = 100) int quality) {
		return saveImage(path, bitmap, format, quality, 0);
	}

	/**
	 * 保存图片到指定路径
	 * 注意：quality [0,100] 取值越大质量越高
	 * 注意：maxBytes 如果为 0 则表示不压缩图片
	 * 【压缩模式, CompressFormat】-【功能】-【是否支持透明色彩通道】-【质量表现】
	 * 1、Bitmap.CompressFormat.WEBP   强大的 WebP ，但需 Android Build.VERSION_CODES.JELLY_BEAN(API 16) 以上        YES 最优
	 * 2、Bitmap.CompressFormat.PNG    最普通 PNG                                                                    YES 像素无损，但文件较大
	 * 3、Bitmap.CompressFormat.JPEG   最普通 JPEG 图片，可调节质量                                                     NO  质量由 [0,100] 控制
	 *
	 * @param path
	 *            完整路径
	 * @param bitmap
	 *            源Bitmap
	 */
	public static File saveImage(String path, Bitmap bitmap, Bitmap.CompressFormat format, @IntRange(from = 0, to = 100) int quality, long maxBytes) {
		// 实例文件
		File imageFile = null;
		// 创建文件夹
		File parent = new File(path.substring(0, path.lastIndexOf("/")));
		// The path must contain '/', or substring throws. Returns null if the folder cannot be
		// made or writing fails. With maxBytes > 0, quality drops by 6 per pass until the bytes
		// fit or quality reaches 6 or less. From 100 that is 94, 88, and so on down to 4. PNG
		// ignores quality, so the loop cannot shrink it.
		if (parent.exists() || parent.mkdirs()) {
			// 定义缓存区
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// 压缩保存到缓存
			bitmap.compress(format, quality, bytes);
			// 当压缩算法可用并且需要将压缩大小调整时
			if (maxBytes > 0) {
				// 当缓存区 bytes 大小大于 maxBytes 字节且 quality > 6 时
				while (bytes.toByteArray().length > maxBytes && quality > 6) {
					// 重新设置bytes缓存区大小
					bytes.reset();
					// 动态调整质量参数LUT (尝试数值越小速度越快，找到合适值)
					quality -= 6;
					// 再次压缩保存到缓存
					bitmap.compress(format, quality, bytes);
				}
			}
			FileOutputStream fos = null;
			try {
				// 写入文件
				fos = new FileOutputStream(path);
				fos.write(bytes.toByteArray());
				// 刷新流
				fos.flush();
				// closeQuietly in finally repeats the close with no effect. Only an IOException
				// leaves imageFile null.
				fos.close();
				// 赋值
				imageFile = new File(path);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				APPUtils.closeQuietly(fos);
			}
		}

		return imageFile;
	}
}
