/*
 * Tests redeeming a code from the Me tab. setUp starts the backend, logs a user in and opens the
 * tab; submit then opens ExchangeCodeActivity, types a code and taps confirm. A good code finishes
 * the screen with RESULT_OK and raises the stored score, while a reused or empty code leaves the
 * screen open and the score unchanged.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ExchangeCodeActivity;
import com.taldaza.autocar.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 24: redeem an exchange code for points from the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// The stored score has to exist before the Me tab opens, so the login comes first.
		AppHost.logIn(RuntimeEnvironment.getApplication(), false);
		main = AppHost.openMeTab();
	}

	private ExchangeCodeActivity submit(String code) throws Exception {
		// This button starts ExchangeCodeActivity, which follow then returns.
		main.findViewById(R.id.user_jifen_btn1).performClick();
		ExchangeCodeActivity exchange = AppHost.follow(main);
		((EditText) exchange.findViewById(R.id.regisiter_check_edit)).setText(code);
		exchange.findViewById(R.id.regisiter_check_text).performClick();
		return exchange;
	}

	@Test
	public void codeCreditsPointsOnlyOnce() throws Exception {
		ExchangeCodeActivity exchange = submit("CAR100");
		// The screen closes only on success, so this wait also waits for the reply.
		AppHost.until(exchange::isFinishing);
		assertEquals("成功兑换100积分", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
		// The 100 points are added to the stored score, which reaches 1100.
		assertEquals(1100, PreferenceHelper.loadUserInfo(main).score);

		// Submitting the same code again is refused by the backend: the screen stays open and the
		// score stays at 1100.
		ExchangeCodeActivity again = submit("CAR100");
		AppHost.until(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertEquals(1100, PreferenceHelper.loadUserInfo(main).score);
	}

	@Test
	public void emptyCodeShowsTip() throws Exception {
		ExchangeCodeActivity exchange = submit("");
		// The idle lets any pending work run before the checks that nothing else happened.
		AppHost.idle(300);
		assertEquals("请输入兑换码", ((TextView) exchange.findViewById(R.id.regisiter_check_tip)).getText().toString());
		// An empty code is reported in the tip view only, with no toast at all.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(exchange.isFinishing());
	}
}
