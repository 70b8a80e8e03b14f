/*
 * Drives the whole app under Robolectric: resolves the launcher activity from the manifest, lets
 * it issue its pick request, answers with a Uri, then pumps the main looper until a toast appears.
 * The upload test runs FilterServer in a child JVM on a free port and checks each toast against
 * the MD5 of the cached upload.jpg. The other tests expect string-resource toasts for no network
 * and for an unresolvable content Uri.
 */
package com.ralsadex.webfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.ralsadex.webfilter.util.BitmapUtil;
import com.ralsadex.webfilter.util.BitmapUtilTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app as the manifest joins it: the Application, the launcher Activity, a picked photo and the
 * stand-in filter server of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Holds the picked photos and the server's upload folder, and is removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Picks a photo of the given size and colour, and returns the text of the toast that follows.
	 */
	private String pick(int width, int height, int color) throws Exception {
		// A solid-colour photo saved as photo.jpg, overwritten on every call, and handed over as a
		// file Uri.
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		return pick(Uri.fromFile(BitmapUtil.saveImage(new File(folder.getRoot(), "photo.jpg"), photo)));
	}

	/**
	 * Starts the launcher Activity, picks the given Uri, and returns the text of the toast that
	 * follows.
	 */
	private String pick(Uri uri) throws Exception {
		// Resolving the launcher through the package manager means the test starts whatever
		// activity the manifest marks as launcher.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
		// setup() runs create, start and resume, so onCreate has already asked for a pick.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class)).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());

		// Clears earlier toasts so the poll below waits only for the toast from this pick.
		ShadowToast.reset();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The upload finishes on an io thread, so the loop polls for up to 20 seconds, idling the
		// main looper each pass so the posted subscriber callbacks run; on timeout it returns null
		// and the caller's assertion fails.
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Asserts that the key is the MD5 of the JPEG that was sent, and that the JPEG fits the bounds.
	 */
	private void assertSent(String key) throws Exception {
		// This is the file MainActivity just wrote; because every pick overwrites it, assertSent
		// must follow its own pick directly.
		File sent = new File(app.getCacheDir(), "upload.jpg");
		// md5Hex is lowercase hex, matching the key format the server sends back.
		assertEquals(DigestUtils.md5Hex(Files.readAllBytes(sent.toPath())), key);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded, to read the width and height.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sent.getPath(), options);
		// Both photos sent here are larger than 1024 on their longer side, so each must be scaled
		// down to exactly that bound.
		assertEquals(1024, Math.max(options.outWidth, options.outHeight));
	}

	@Test
	public void uploadsPickedPhotoAndShowsKey() throws Exception {
		// The server runs as a single-file Java program on port 0 with a fresh upload folder; its
		// path is relative to the working directory, and merged stderr lets a startup failure show
		// up in the first line.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FilterServer.java", "0",
				folder.newFolder().getPath()).redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its address line; a null line becomes the text null
			// and fails the match with that message.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			Matcher url = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/").matcher(String.valueOf(line));
			assertTrue(line, url.find());
			// The address is published as a system property before the first pick.
			System.setProperty("webfilter.baseUrl", url.group());

			String first = pick(3000, 2000, Color.RED);
			assertSent(first);
			String second = pick(1500, 1500, Color.BLUE);
			assertSent(second);
			// Different pixels give different JPEG bytes, so the two keys must differ.
			assertNotEquals(first, second);
		} finally {
			// Waiting for the process to exit closes its port before the last pick.
			server.destroy();
			server.waitFor();
		}
		// With the server gone, the request errors and the failure toast appears.
		assertEquals(app.getString(R.string.filter_failed), pick(300, 200, Color.GREEN));
	}

	@Test
	public void showsNoNetwork() throws Exception {
		// With no active network, the activity stops at the network check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.no_network), pick(300, 200, Color.GREEN));
	}

	@Test
	public void showsFailureForDeletedPhoto() throws Exception {
		// Under the images authority, row 0 has no data, so the path lookup gives null.
		Robolectric.buildContentProvider(BitmapUtilTest.ImageProvider.class).create("images");
		assertEquals(app.getString(R.string.filter_failed), pick(Uri.parse("content://images/0")));
	}
}
