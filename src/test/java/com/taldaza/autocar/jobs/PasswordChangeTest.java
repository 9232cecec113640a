/*
 * Walks from the Me tab through settings and account and security to the password-change screen,
 * logged in with the known password. submit fills the current, new and confirm fields and presses
 * the confirm button. tip reads the error text views. One test checks a full change: the toast, a
 * return to MainActivity with the back stack cleared, and the new stored password. The other
 * checks each input rule, and that no request is made and nothing stored changes.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.AdminActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.PasswordModifyActivity;
import com.taldaza.autocar.ui.SetUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 31: change the password when logged in (Me tab → settings → account and security). */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set in setUp after the navigation Me → settings item 1 → AdminActivity →
	 * PasswordModifyActivity. Both helpers read it.
	 */
	private PasswordModifyActivity modify;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn(app, false);
		MainActivity main = AppHost.openMeTab();
		main.findViewById(R.id.user_login_setup).performClick();
		SetUpActivity setup = AppHost.follow(main);
		setup.findViewById(R.id.setup_item1).performClick();
		AdminActivity admin = AppHost.follow(setup);
		admin.findViewById(R.id.admin_btn_modify).performClick();
		modify = AppHost.follow(admin);
	}

	private void submit(String current, String password, String confirm) {
		((EditText) modify.findViewById(R.id.modify_current_edit)).setText(current);
		((EditText) modify.findViewById(R.id.modify_password_edit)).setText(password);
		((EditText) modify.findViewById(R.id.confirm_password_edit)).setText(confirm);
		modify.findViewById(R.id.modify_comfirm_btn).performClick();
	}

	private TextView tip(int id) {
		return modify.findViewById(id);
	}

	@Test
	public void changesThePasswordLogsInAgainAndReturnsToMain() throws Exception {
		assertEquals("修改密码", ((TextView) modify.findViewById(R.id.title_center_text)).getText().toString());
		// A 7-character new password containing & and #, used as both the new and the confirm
		// value.
		submit("123456", "ab&c#12", "ab&c#12");
		// Waits until the screen starts another activity. That intent must target MainActivity
		// with FLAG_ACTIVITY_CLEAR_TOP set.
		Intent back = AppHost.waitForStart(modify);
		assertNotNull(back);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The stored login now holds the new password, and the user info is still present.
		assertEquals("ab&c#12", PreferenceHelper.loadLogin(app).password);
		assertNotNull(PreferenceHelper.loadUserInfo(app));
	}

	@Test
	public void inputChecksStopTheChange() throws Exception {
		// A wrong current password shows only its own tip. The short new password gets no visible
		// tip, so checking stops at the first failing field.
		submit("654321", "abc", "");
		assertEquals("当前密码输入不正确", tip(R.id.modify_current_tip).getText().toString());
		assertEquals(View.VISIBLE, tip(R.id.modify_current_tip).getVisibility());
		assertTrue(tip(R.id.modify_password_tip).getVisibility() != View.VISIBLE);
		// With the current password right, the too-short new password and the empty confirm value
		// are both reported on the same submit.
		submit("123456", "abc", "");
		assertEquals("密码应为6-16个英文字母或数字", tip(R.id.modify_password_tip).getText().toString());
		assertEquals("确认密码不能为空", tip(R.id.confirm_password_tip).getText().toString());
		submit("123456", "abcdef", "abcdeg");
		assertEquals("确认密码和新密码不一致", tip(R.id.confirm_password_tip).getText().toString());
		// After idling, no toast has appeared and the stored password is still the old one, so
		// none of these submits reached the server.
		AppHost.idle(300);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("123456", PreferenceHelper.loadLogin(app).password);
	}
}
