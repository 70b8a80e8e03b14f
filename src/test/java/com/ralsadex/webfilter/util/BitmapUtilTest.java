/*
 * Exercises BitmapUtil on in-memory bitmaps, JPEGs written to a temporary folder, streams with
 * limited marks, and a small content provider. Each expected size below follows from fitting the
 * source into the bounds while keeping its aspect ratio.
 */
package com.ralsadex.webfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Bitmap bitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	/**
	 * Writes a red JPEG named by its size, so calls with different sizes do not overwrite each
	 * other.
	 */
	private String jpeg(int width, int height) throws Exception {
		return BitmapUtil.saveImage(new File(folder.getRoot(), width + "x" + height + ".jpg"), bitmap(width, height)).getPath();
	}

	@Test
	public void compressBitmapScalesToBounds() throws Exception {
		String path = jpeg(400, 300);
		ExifInterface exif = new ExifInterface(path);
		// Marking the 400x300 JPEG as rotated 90 degrees makes it 300x400, so a 100x100 bound
		// scales it by 0.25 to 75x100.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap rotated = BitmapUtil.compressBitmap(path, 100, 100);
		assertEquals(75, rotated.getWidth());
		assertEquals(100, rotated.getHeight());

		// A 16-byte buffer with a 16-byte mark limit loses its mark once decoding reads further,
		// so a second pass over the stream fails and both calls return null.
		InputStream lostMark = new BufferedInputStream(new FileInputStream(path), 16);
		lostMark.mark(16);
		assertNull(BitmapUtil.compressBitmap(lostMark, 100, 100));
		lostMark = new BufferedInputStream(new FileInputStream(path), 16);
		lostMark.mark(16);
		assertNull(BitmapUtil.loadBitmap(lostMark));

		InputStream stream = new BufferedInputStream(new FileInputStream(jpeg(300, 200)));
		// A mark limit of Integer.MAX_VALUE keeps the mark valid, and a 300x200 source scaled by
		// one third is 100 wide.
		stream.mark(Integer.MAX_VALUE);
		Bitmap fromStream = BitmapUtil.compressBitmap(stream, 100, 100);
		assertEquals(100, fromStream.getWidth());

		Bitmap square = BitmapUtil.compressBitmap(bitmap(400, 400), 100, 100);
		assertEquals(100, square.getWidth());
		assertEquals(100, square.getHeight());
		// In 400x100 bounds the height limits a 300x200 source, halving it to 150x100.
		assertEquals(100, BitmapUtil.compressBitmap(bitmap(300, 200), 400, 100).getHeight());
	}

	@Test
	public void cropBitmapTakesCentre() throws Exception {
		Bitmap source = bitmap(100, 80);
		// Cropping 60x60 from the centre of 100x80 starts at x=(100-60)/2=20 and y=(80-60)/2=10,
		// so this pixel lands at (0, 0).
		source.setPixel(20, 10, Color.BLUE);
		Bitmap crop = BitmapUtil.cropBitmap(source, 60, 60);
		assertEquals(60, crop.getWidth());
		assertEquals(Color.BLUE, crop.getPixel(0, 0));
		// The one-argument crop gives a square of the shorter side, 80.
		assertEquals(80, BitmapUtil.cropBitmap(bitmap(100, 80)).getWidth());
		Bitmap fromPath = BitmapUtil.cropBitmap(jpeg(200, 400), 60, 30);
		assertEquals(60, fromPath.getWidth());
		assertEquals(30, fromPath.getHeight());
		// A source smaller than the target size must throw IllegalArgumentException.
		try {
			BitmapUtil.cropBitmap(bitmap(50, 50), 60, 60);
			throw new AssertionError("a too small source must throw");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void saveImageShrinksToMaxBytes() throws Exception {
		// Seeded random opaque pixels compress poorly, which gives the byte cap below real work to
		// do.
		Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				noise.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		// Directory a does not exist yet, so this save has to create it.
		String path = folder.getRoot() + "/a/b.jpg";
		long full = BitmapUtil.saveImage(path, noise, 100).length();
		// Capping at a third of the full-quality size must yield a file no larger than that cap.
		assertTrue(BitmapUtil.saveImage(path, noise, Bitmap.CompressFormat.JPEG, 100, full / 3).length() <= full / 3);
		// The parent is an existing file, not a directory, so the save returns null.
		assertNull(BitmapUtil.saveImage(folder.newFile() + "/c.jpg", noise));
	}

	@Test
	public void getPathFromUriReadsContentAndFile() {
		Robolectric.buildContentProvider(ImageProvider.class).create("images");
		assertEquals("/sdcard/1.jpg", BitmapUtil.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://images/1")));
		assertEquals("/sdcard/2.jpg", BitmapUtil.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/2.jpg"))));
		assertNull(BitmapUtil.getPathFromUri(RuntimeEnvironment.getApplication(), null));
		// Row 0 comes back empty, so no path is found.
		assertNull(BitmapUtil.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://images/0")));
	}

	@Test
	public void getTransparentBitmapSetsAlpha() {
		// Alpha 128 is applied to every pixel, checked here at the centre.
		assertEquals(128, Color.alpha(BitmapUtil.getTransparentBitmap(bitmap(10, 10), 128).getPixel(5, 5)));
	}

	/**
	 * Answers a query with the path /sdcard/ + the Uri's last segment + .jpg, and with no row for 0.
	 */
	public static class ImageProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The row holds one value, so the caller must ask for a single column.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!"0".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] {"/sdcard/" + uri.getLastPathSegment() + ".jpg"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
