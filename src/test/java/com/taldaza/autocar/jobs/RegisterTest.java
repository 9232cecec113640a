/*
 * Walks through registration, password reset and the new profile on the real screens, against the
 * AppHost backend. requestCode types a phone, asks for the SMS code and copies the code the server
 * recorded for that phone into the code field. registerStep1 builds on it to complete step 1 and
 * returns the step 2 screen, where the invitation, membership and profile tests start. logIn calls
 * LoginManager directly with the registered phone and password and waits for its callback, so
 * tests can read back what the server stored. pick fakes a picker result on the profile screen
 * instead of opening the real pickers.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static com.taldaza.autocar.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.ui.LoginActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.PasswordModifyActivity;
import com.taldaza.autocar.ui.RechargeActivity;
import com.taldaza.autocar.ui.Register2Activity;
import com.taldaza.autocar.ui.RegisterActivity;
import com.taldaza.autocar.ui.UserDataSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Jobs 18, 19, 20, 21: register step 1 (SMS code), forgot password, register step 2, the new profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Phone used for registration; logIn also signs in with it and the password abcdef.
	 */
	private static final String PHONE = "13900139000";
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	private Activity openMeTab(int button) throws Exception {
		MainActivity main = AppHost.openMeTab();
		main.findViewById(button).performClick();
		return AppHost.follow(main);
	}

	private void requestCode(RegisterActivity register, String phone) throws Exception {
		type(register, R.id.regisiter_phone_edit, phone);
		register.findViewById(R.id.regisiter_check_text).performClick();
		// Waits until the server holds a code and the app has shown its toast, so the code is
		// typed only after the request completes.
		AppHost.until(() -> server.verificationCode(phone) != null && ShadowToast.getTextOfLatestToast() != null);
		type(register, R.id.regisiter_check_edit, server.verificationCode(phone));
	}

	private Register2Activity registerStep1() throws Exception {
		RegisterActivity register = (RegisterActivity) openMeTab(R.id.unlogin_btn_register);
		requestCode(register, PHONE);
		type(register, R.id.regisiter_password_edit, "abcdef");
		register.findViewById(R.id.regisiter_btn).performClick();
		Register2Activity step2 = AppHost.follow(register);
		// Step 1 finishes once step 2 opens.
		assertTrue(register.isFinishing());
		return step2;
	}

	private static UserInfo logIn(Activity activity) throws Exception {
		// A one-element array lets the anonymous callback hand the user back.
		UserInfo[] user = new UserInfo[1];
		LoginManager.getInstance().login(activity, PHONE, "abcdef", false, new LoginManager.LoginCallback() {
			public void onUserInfo(UserInfo info) {
				user[0] = info;
			}

			// Errors are not recorded, so a failed login leaves user[0] null.
			public void onError(String msg) {
			}
		});
		AppHost.until(() -> user[0] != null);
		return user[0];
	}

	@Test
	public void registersWithTheSmsCodeAndCountsDown() throws Exception {
		RegisterActivity register = (RegisterActivity) openMeTab(R.id.unlogin_btn_register);
		assertEquals("注册", text(register, R.id.regisiter_btn));
		requestCode(register, PHONE);
		assertEquals("验证码会以短信形式下发，请注意查看", ShadowToast.getTextOfLatestToast());
		TextView button = register.findViewById(R.id.regisiter_check_text);
		assertFalse(button.isEnabled());
		assertTrue(button.getText().toString().endsWith("s后重新获取"));
		// Advancing the main looper by 61 seconds runs past the countdown, which re-enables the
		// button and restores its original text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(button.isEnabled());
		assertEquals("获取验证码", button.getText().toString());
		type(register, R.id.regisiter_password_edit, "abcdef");
		register.findViewById(R.id.regisiter_btn).performClick();
		Intent next = AppHost.waitForStart(register);
		assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
		// Step 2 receives a non-empty uid for the new account.
		assertFalse(next.getStringExtra("uid").isEmpty());
	}

	@Test
	public void inputChecksAndWrongCodeStopRegistration() throws Exception {
		RegisterActivity register = (RegisterActivity) openMeTab(R.id.unlogin_btn_register);
		type(register, R.id.regisiter_phone_edit, "1390013");
		type(register, R.id.regisiter_password_edit, "abc");
		register.findViewById(R.id.regisiter_btn).performClick();
		// A single tap shows all three tips: the 7-digit phone, the 3-character password and the
		// empty code each fail.
		assertEquals("请输入正确11位手机号码", text(register, R.id.regisiter_phone_tip));
		assertEquals("密码应为6-16个英文字母或数字", text(register, R.id.regisiter_password_tip));
		assertEquals("请输入验证码", text(register, R.id.regisiter_check_tip));
		requestCode(register, PHONE);
		// Appending 9 makes the code wrong while every other field stays valid, so only the code
		// check can reject it.
		type(register, R.id.regisiter_check_edit, server.verificationCode(PHONE) + "9");
		type(register, R.id.regisiter_password_edit, "abcdef");
		register.findViewById(R.id.regisiter_btn).performClick();
		AppHost.until(() -> "验证码错误".equals(text(register, R.id.regisiter_check_tip)));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
		LoginActivity login = (LoginActivity) openMeTab(R.id.unlogin_btn_login);
		login.findViewById(R.id.login_password_lose).performClick();
		RegisterActivity reset = AppHost.follow(login);
		assertEquals("下一步", text(reset, R.id.regisiter_btn));
		requestCode(reset, "13800138000");
		// In reset mode the same screen asks for no password and moves on to
		// PasswordModifyActivity.
		reset.findViewById(R.id.regisiter_btn).performClick();
		PasswordModifyActivity modify = AppHost.follow(reset);
		assertTrue(reset.isFinishing());
		type(modify, R.id.modify_password_edit, "654321");
		type(modify, R.id.confirm_password_edit, "654322");
		modify.findViewById(R.id.modify_comfirm_btn).performClick();
		// The mismatched confirmation is reported in the confirm tip without closing the screen.
		assertEquals("确认密码和新密码不一致", text(modify, R.id.confirm_password_tip));
		type(modify, R.id.confirm_password_edit, "654321");
		modify.findViewById(R.id.modify_comfirm_btn).performClick();
		AppHost.until(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The login screen is still open under the reset flow, so the new password is tried on it.
		AppHost.submitLogin(login, "13800138000", "654321");
		AppHost.until(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invitationCodeCreditsPointsAndOpensTheProfile() throws Exception {
		Register2Activity step2 = registerStep1();
		step2.findViewById(R.id.regisiter_code_btn).performClick();
		// An empty code shows a tip. CAR100 is refused with 邀请失败, while INVITE01 is accepted and
		// opens the profile.
		assertEquals("请输入邀请码", text(step2, R.id.regisiter_yaoqing_tip));
		type(step2, R.id.regisiter_yaoqing_edit, "CAR100");
		step2.findViewById(R.id.regisiter_code_btn).performClick();
		AppHost.until(() -> "邀请失败".equals(ShadowToast.getTextOfLatestToast()));
		type(step2, R.id.regisiter_yaoqing_edit, "INVITE01");
		step2.findViewById(R.id.regisiter_code_btn).performClick();
		UserDataSetActivity profile = AppHost.follow(step2);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertTrue(step2.isFinishing());
		assertEquals("基本资料", ((TextView) profile.findViewById(R.id.title_center_text)).getText().toString());
		// The accepted invitation credits 200 points, which a fresh login reads back.
		assertEquals(200, logIn(profile).score);
	}

	@Test
	public void unpaidMembershipOpensNoProfile() throws Exception {
		Register2Activity step2 = registerStep1();
		// zhifu_btn pays for membership instead of using an invitation; the failing WeChat request
		// must leave both screens in place.
		step2.findViewById(R.id.zhifu_btn).performClick();
		RechargeActivity pay = AppHost.follow(step2);
		pay.findViewById(R.id.recharge_bottom_btn).performClick();
		// The view is checked to be a TextView before its text is read.
		AppHost.until(() -> ShadowToast.getLatestToast().getView() instanceof TextView
				&& "微信支付请求失败".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	/**
	 * extras alternate keys and values, for example areaid, 330100, areaName, 浙江 杭州.
	 */
	private static void pick(UserDataSetActivity profile, int id, String... extras) {
		profile.findViewById(id).performClick();
		Intent data = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			data.putExtra(extras[i], extras[i + 1]);
		// The click records the picker intent, and the made-up result is delivered against that
		// intent as if the picker had returned it.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	private static void commit(UserDataSetActivity profile, String toast) {
		profile.findViewById(R.id.user_dataset_commit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newProfileIsCheckedInOrderAndStored() throws Exception {
		Register2Activity step2 = registerStep1();
		type(step2, R.id.regisiter_yaoqing_edit, "INVITE02");
		step2.findViewById(R.id.regisiter_code_btn).performClick();
		UserDataSetActivity profile = AppHost.follow(step2);
		// The commit checks name, city and car in that order and reports the first one missing, so
		// each filled field moves the toast on to the next check.
		commit(profile, "请填写您的姓名");
		type(profile, R.id.user_dataset_name_edit, "王先生");
		commit(profile, "请选择您所在的城市");
		pick(profile, R.id.user_dataset_area_edit, "areaid", "330100", "areaName", "浙江 杭州");
		commit(profile, "请选择您的车辆型号");
		pick(profile, R.id.user_dataset_car_edit, "subid", "11", "carname", "朗逸");
		profile.findViewById(R.id.user_dataset_commit).performClick();
		// With all three fields set, the commit uploads the data and closes the profile.
		AppHost.until(profile::isFinishing);
		assertEquals("资料上传成功", ShadowToast.getTextOfLatestToast());
		// A fresh login returns the stored nickname, area name and series id 11.
		UserInfo user = logIn(profile);
		assertEquals("王先生", user.nickname);
		assertEquals("浙江 杭州", user.areaName);
		assertEquals("11", user.subId);
	}
}
