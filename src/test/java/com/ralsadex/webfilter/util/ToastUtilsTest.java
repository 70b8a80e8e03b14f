/*
 * Checks that ToastUtils shows text and resource toasts once registered, and fails with
 * NullPointerException when its static reference is cleared.
 */
package com.ralsadex.webfilter.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralsadex.webfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {
	@Test
	public void showsAfterRegister() {
		ToastUtils.register(RuntimeEnvironment.getApplication());
		ToastUtils.showShort("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		ToastUtils.showLong(R.string.app_name);
		// The app_name resource resolves to this text.
		assertEquals("Web Filter", ShadowToast.getTextOfLatestToast());
	}

	@Test(expected = NullPointerException.class)
	public void showBeforeRegisterFails() throws Exception {
		// Clearing the static mReference by reflection puts ToastUtils back in its unregistered
		// state, which lasts until register is called again.
		Field reference = ToastUtils.class.getDeclaredField("mReference");
		reference.setAccessible(true);
		reference.set(null, null);
		ToastUtils.showShort("hello");
	}
}
