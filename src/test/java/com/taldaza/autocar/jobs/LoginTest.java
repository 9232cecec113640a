/*
 * Drives the login screen reached from the logged-out "Me" tab against the backend started fresh
 * before every test. Each test opens the screen through openLogin and submits credentials with
 * AppHost.submitLogin. It then waits on the activity finishing, or on a toast, before checking the
 * toast text, the result code and what PreferenceHelper stored. Between them the tests cover a
 * good login, a failing device-binding call after login, a password the server rejects, and input
 * rejected on the device.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.LoginActivity;
import com.taldaza.autocar.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Job 17: log in from the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Kept so a test can script the backend's answers, such as a delay or a one-off reply, before
	 * the login screen sends anything.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	/**
	 * Clicks the login button on the logged-out view and hands back the LoginActivity that the
	 * click launched.
	 */
	private LoginActivity openLogin() throws Exception {
		MainActivity main = AppHost.openMeTab();
		main.findViewById(R.id.unlogin_btn_login).performClick();
		return AppHost.follow(main);
	}

	@Test
	public void logsInAndStoresTheUser() throws Exception {
		LoginActivity login = openLogin();
		AppHost.submitLogin(login, "13800138000", "123456");
		// The login request completes asynchronously, so the test waits for the screen to finish
		// before asserting; checking earlier would find no toast and no stored user yet.
		AppHost.until(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserInfo user = PreferenceHelper.loadUserInfo(login);
		assertNotNull(user);
		assertEquals(1000, user.score);
	}

	@Test
	public void aFailedDeviceBindingKeepsTheLogin() throws Exception {
		// The device-binding call is held back 300 ms and then answered with null, so it fails
		// only after the login itself has already succeeded.
		server.delay("push/userdid", 300);
		server.answerNext("push/userdid", null);
		LoginActivity login = openLogin();
		AppHost.submitLogin(login, "13800138000", "123456");
		AppHost.until(login::isFinishing);
		// Gives the delayed binding failure time to arrive, so the later asserts show that it did
		// not undo the toast or the stored user.
		AppHost.idle(2500);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(PreferenceHelper.loadUserInfo(login));
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStoresNothing() throws Exception {
		LoginActivity login = openLogin();
		AppHost.submitLogin(login, "13800138000", "654321");
		// A rejected login leaves the screen open, so the wait is for any toast rather than for
		// isFinishing.
		AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(PreferenceHelper.loadUserInfo(login));
		assertEquals(false, login.isFinishing());
	}

	@Test
	public void shortPhoneAndPasswordShowTipsWithoutRequest() throws Exception {
		LoginActivity login = openLogin();
		// A 7-digit phone and a 3-character password. The tips are asserted with no wait, so they
		// must be set inside the click itself, before any request could be sent.
		AppHost.submitLogin(login, "1380013", "123");
		assertEquals("请输入正确11位手机号码", ((TextView) login.findViewById(R.id.login_name_tip)).getText().toString());
		assertEquals("密码应为6-16个英文字母或数字", ((TextView) login.findViewById(R.id.login_password_tip)).getText().toString());
	}
}
