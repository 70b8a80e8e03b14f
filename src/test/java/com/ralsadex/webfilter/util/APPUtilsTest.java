/*
 * Checks the APPUtils helpers under Robolectric against fixed inputs and the shadowed permission
 * and connectivity state.
 */
package com.ralsadex.webfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class APPUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void md5HashesOrGivesNull() {
		// The expected value is a 32-character lowercase hex digest, and a null input yields null
		// rather than throwing.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", APPUtils.md5("abc"));
		assertNull(APPUtils.md5(null));
	}

	@Test
	public void formatDateUsesTwelveHourClock() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.DECEMBER, 17, 15, 4, 5);
		// Hour 15 comes out as 03 with no AM or PM marker, in a two-digit year/month/day order.
		assertEquals("26/12/17 03:04:05", APPUtils.formatDate(calendar.getTime()));
	}

	@Test
	public void hasPermissionNeedsEveryPermission() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		assertTrue(APPUtils.hasPermission(app, Manifest.permission.INTERNET));
		// Granting one of two requested permissions is not enough.
		assertFalse(APPUtils.hasPermission(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
	}

	@Test
	public void isNetworkOnFollowsActiveNetwork() {
		// Robolectric starts with an active network, so clearing it flips the result.
		assertTrue(APPUtils.isNetworkOn(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(APPUtils.isNetworkOn(app));
	}
}
