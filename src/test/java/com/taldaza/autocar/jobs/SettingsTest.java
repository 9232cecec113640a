/*
 * Robolectric tests that open the settings screen from the Me tab of MainActivity and check the
 * cache size label and its clearing, logging out, the account screen and the about text. setUp
 * runs before each test: it starts AppHost, logs in, builds MainActivity, waits for the find_home
 * page cache and clicks the fourth tab. openSettings then clicks the settings entry and stores the
 * SetUpActivity that AppHost.follow returns in the setup field, which the tests read afterwards.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.AboutActivity;
import com.taldaza.autocar.ui.AdminActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.PasswordModifyActivity;
import com.taldaza.autocar.ui.SetUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Jobs 29, 30 and 32: settings (cache, log out), account and security, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;
	private SetUpActivity setup;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		PreferenceHelper.setFirstLogin(app, true);
		AppHost.logIn(app, true);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the find_home page cache file exists, so it is already on disk before any
		// test runs; the cache test then checks that clearing keeps it.
		AppHost.until(() -> new File(FileUtils.getPageCacheDir(), "find_home").exists());
		// openSettings clicks user_login_setup after this fourth-tab click.
		main.get().findViewById(R.id.main_tab4_container).performClick();
		AppHost.idle(200);
	}

	private void openSettings() throws Exception {
		main.get().findViewById(R.id.user_login_setup).performClick();
		setup = AppHost.follow(main.get());
	}

	/**
	 * Walks the view tree depth first and joins every TextView's text, one per line. A ViewGroup
	 * holding "A" and a group with "B" gives "A\nB\n", and any other view adds nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	private static long bytes(File dir) throws Exception {
		// Files.walk keeps directories open while the stream is read, and try-with-resources
		// closes it.
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			// Only regular files count, so directories add no length.
			return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	@Test
	public void showsAndClearsTheCacheButKeepsFindHome() throws Exception {
		File data = new File(FileUtils.getAppDataDir());
		File other = new File(data, "image/123");
		other.getParentFile().mkdirs();
		// A 300 * 1024 = 307200 byte file under image/ gives the cache label at least 300KB to
		// show.
		Files.write(other.toPath(), new byte[300 * 1024]);
		openSettings();
		assertEquals("设置", text(setup, R.id.title_center_text));
		// The expected label is the total size under the app data dir in whole KB, with integer
		// division. For example, 307200 bytes plus a 500 byte find_home is 307700 / 1024 = 300, so
		// "300KB".
		assertEquals(bytes(data) / 1024 + "KB", text(setup, R.id.setup_item2_size));
		setup.findViewById(R.id.setup_item_c2).performClick();
		assertEquals("0KB", text(setup, R.id.setup_item2_size));
		assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
		assertFalse(other.exists());
		assertTrue(new File(FileUtils.getPageCacheDir(), "find_home").exists());
	}

	@Test
	public void logOutClearsTheLoginAndTheMeTabShowsLoggedOut() throws Exception {
		openSettings();
		setup.findViewById(R.id.setup_btn).performClick();
		assertTrue(setup.isFinishing());
		assertNull(PreferenceHelper.loadLogin(app));
		assertNull(PreferenceHelper.loadUserInfo(app));
		// Pausing and resuming MainActivity makes it show its state again after SetUpActivity has
		// cleared the login.
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.user_unlogin_root).getVisibility());
	}

	@Test
	public void accountShowsTheMaskedPhoneAndOpensPasswordChange() throws Exception {
		openSettings();
		setup.findViewById(R.id.setup_item1).performClick();
		AdminActivity admin = AppHost.follow(setup);
		assertEquals("账号与安全", text(admin, R.id.title_center_text));
		assertEquals("张先生", text(admin, R.id.admin_text1));
		// The phone number is shown with only its first three and last four digits.
		assertEquals("138****8000", text(admin, R.id.admin_text2));
		admin.findViewById(R.id.admin_btn_modify).performClick();
		Intent next = AppHost.waitForStart(admin);
		assertEquals(PasswordModifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("修改密码", next.getStringExtra("title"));
		// getIntExtra falls back to 0 here, so a missing state extra fails this check.
		assertEquals(1, next.getIntExtra("state", 0));
	}

	@Test
	public void aboutShowsTheAboutText() throws Exception {
		openSettings();
		setup.findViewById(R.id.setup_item3).performClick();
		AboutActivity about = AppHost.follow(setup);
		assertEquals("关于", text(about, R.id.title_center_text));
		assertTrue(texts(about.findViewById(R.id.client_layout)).contains("“驰途优选”为示例集团开发并全资控股的品牌项目"));
	}
}
