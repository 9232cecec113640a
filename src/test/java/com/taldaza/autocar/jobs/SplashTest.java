/*
 * Robolectric tests for SplashActivity: a silent login from a stored auto-login session, dropping
 * the user and clearing the page cache apart from find_home, and a failed auto-login. setUp stores
 * a stale user before each test. splash() builds the activity through its full start-up, and
 * opensMain waits for the activity it starts and checks that it is MainActivity and that the
 * splash is finishing.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the splash screen, its cache clearing and the silent auto-login. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.start();
		// The stale user has userId "9", so each test can tell whether the splash replaced the
		// user or dropped it.
		UserInfo stale = new UserInfo();
		stale.userId = "9";
		PreferenceHelper.saveUserInfo(app, stale);
	}

	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static void opensMain(SplashActivity splash) throws Exception {
		Intent next = AppHost.waitForStart(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedAutoLoginSessionLogsInSilently() throws Exception {
		// The last argument turns on auto-login, which lets the splash log in with this phone
		// number and password without the user.
		PreferenceHelper.saveLogin(app, "13800138000", "123456", true);
		opensMain(splash());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = PreferenceHelper.loadUserInfo(app);
		// The user stored at setUp is replaced by the one the login returns, which has id "1" and
		// 1000 points.
		assertEquals("1", user.userId);
		assertEquals(1000, user.score);
		assertEquals("13800138000", user.phone);
	}

	@Test
	public void withoutSessionItDropsTheUserAndClearsThePageCacheButFindHome() throws Exception {
		File page = new File(FileUtils.getPageCacheDir());
		page.mkdirs();
		Files.write(new File(page, "find_home").toPath(), new byte[] {1});
		Files.write(new File(page, "special_home").toPath(), new byte[] {1});
		SplashActivity splash = splash();
		// Just after setup the splash has started nothing and is not finishing yet, so it opens
		// MainActivity only later, which opensMain waits for.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		opensMain(splash);
		assertNull(PreferenceHelper.loadUserInfo(app));
		assertTrue(new File(page, "find_home").exists());
		assertFalse(new File(page, "special_home").exists());
	}

	@Test
	public void failedAutoLoginDropsTheUserAndStillOpensMain() throws Exception {
		// The same phone number with a different password, so the auto-login fails.
		PreferenceHelper.saveLogin(app, "13800138000", "654321", true);
		opensMain(splash());
		assertNull(PreferenceHelper.loadUserInfo(app));
		// assertNotEquals also passes when no toast was shown and the latest toast text is null.
		assertNotEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
