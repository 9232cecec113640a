/*
 * Tests buying points. The score fee screen lists packages and a custom amount, and each opens
 * RechargeActivity with a PayInfo extra. A payment then ends either with points credited and an
 * order stored, or with a toast and nothing changed. openScoreFee logs in, opens the fee screen
 * from the me tab, waits for the three package rows and clears the queue of started activities. In
 * a paid Alipay flow, the test reads the newest rid from the backend's pay log and marks it paid
 * through the server handle; without that mark, the payment ends in a query failure toast. The
 * score starts at 1000 and rises by the package amount.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.g.d;
import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.PayInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ConsumeActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.RechargeActivity;
import com.taldaza.autocar.ui.ScoreFeeActivity;
import com.taldaza.autocar.ui.db.OrderDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Jobs 23, 25 and 28: buy points, pay for them, and see the recharge history. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	private ScoreFeeActivity openScoreFee() throws Exception {
		AppHost.logIn(RuntimeEnvironment.getApplication(), false);
		MainActivity main = AppHost.openMeTab();
		main.findViewById(R.id.user_jifen_btn2).performClick();
		ScoreFeeActivity fee = AppHost.follow(main);
		ListView list = fee.findViewById(R.id.menu_listview);
		AppHost.until(() -> list.getChildCount() == 3);
		// Dropping the activities started so far means that waitForStart and
		// getNextStartedActivity later see only the starts caused by the test's own taps.
		shadowOf(fee).clearNextStartedActivities();
		return fee;
	}

	/**
	 * Checks that the intent targets the payment screen before reading the serialized PayInfo from
	 * it.
	 */
	private static PayInfo payInfo(Intent intent) {
		assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
		return (PayInfo) intent.getSerializableExtra("payinfo");
	}

	private static String payToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the text from the toast's view, cast to TextView; returns null while no toast has
		// shown.
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	private static String progress() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the message only while the latest dialog is a ProgressDialog that is still
		// showing, so a closed dialog stops matching.
		return d instanceof ProgressDialog && d.isShowing() ? String.valueOf(shadowOf((ProgressDialog) d).getMessage()) : null;
	}

	/** Opens payment for the first package (100 points) and taps pay: with WeChat, or with Alipay answering paid. */
	private RechargeActivity payFirstPackage(ScoreFeeActivity fee, boolean paid) throws Exception {
		((ListView) fee.findViewById(R.id.menu_listview)).getChildAt(0).findViewById(R.id.score_fee_btn).performClick();
		RechargeActivity pay = AppHost.follow(fee);
		if (paid) {
			pay.findViewById(R.id.recharge_item_zhifubao_c).performClick();
			// The Alipay option is chosen and d.answerNextPaid is set before the pay tap, so both
			// apply to this tap.
			d.answerNextPaid = true;
		}
		pay.findViewById(R.id.recharge_bottom_btn).performClick();
		return pay;
	}

	private String lastRid() throws Exception {
		String log = new String(new URL("http://api.example/app/api/?c=pay&a=paylog&uid=1").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		// Parses the pay log for uid 1 and takes the rid of the first entry in data.data, which
		// paidRecharge treats as the payment just made.
		return JSON.parseObject(log).getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("rid");
	}

	@Test
	public void packagesAndCustomAmountOpenPaymentWithTheirPayInfo() throws Exception {
		ScoreFeeActivity fee = openScoreFee();
		ListView list = fee.findViewById(R.id.menu_listview);
		assertEquals("购买500积分", text(list.getChildAt(1), R.id.score_normal_text_name));
		assertEquals("¥500元", text(list.getChildAt(1), R.id.score_normal_text_price));
		list.getChildAt(1).findViewById(R.id.score_fee_btn).performClick();
		PayInfo info = payInfo(AppHost.waitForStart(fee));
		assertEquals(500, info.price);
		assertEquals("购买500积分", info.description);

		((EditText) fee.findViewById(R.id.score_edit)).setText("30");
		fee.findViewById(R.id.score_fee2_btn).performClick();
		info = payInfo(AppHost.waitForStart(fee));
		assertEquals(30, info.price);
		assertEquals("购买30积分", info.description);
	}

	@Test
	public void emptyAmountShowsToastAndOpensNothing() throws Exception {
		ScoreFeeActivity fee = openScoreFee();
		fee.findViewById(R.id.score_fee2_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// With an empty amount, no activity may be started.
		assertNull(shadowOf(fee).getNextStartedActivity());
	}

	/** Pays for the first package through Alipay with the provider's notification; returns the payment's rid. */
	private String paidRecharge(RechargeActivity pay) throws Exception {
		// Once this progress message shows, the payment is in the pay log, so its rid can be read
		// and marked paid.
		AppHost.until(() -> "获取支付状态...".equals(progress()));
		String rid = lastRid();
		server.markPaid(rid);
		AppHost.until(pay::isFinishing);
		return rid;
	}

	@Test
	public void paidRechargeAddsPointsAndStoresTheOrder() throws Exception {
		RechargeActivity pay = payFirstPackage(openScoreFee(), true);
		String rid = paidRecharge(pay);
		assertEquals("成功充值, 积分+100", payToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// 1000 starting points plus the 100-point package give 1100.
		assertEquals(1100, PreferenceHelper.loadUserInfo(pay).score);
		// The order is stored with the rid as order_id, the amount 100 as text and alipay as the
		// charge type.
		try (Cursor row = new OrderDbHelper(pay).getReadableDatabase()
				.rawQuery("select order_amount, charge_type from order_tb where order_id = ?", new String[] {rid})) {
			assertTrue(row.moveToFirst());
			assertEquals("100", row.getString(0));
			assertEquals("alipay", row.getString(1));
		}
	}

	@Test
	public void historyListsAPaidRecharge() throws Exception {
		ScoreFeeActivity fee = openScoreFee();
		paidRecharge(payFirstPackage(fee, true));
		// The right title button opens the history, where the paid package appears as one row
		// reading -100 元.
		fee.findViewById(R.id.title_right_container).performClick();
		ConsumeActivity history = AppHost.follow(fee);
		ListView list = history.findViewById(R.id.menu_listview);
		AppHost.until(() -> list.getChildCount() == 1);
		assertEquals("消费记录", ((TextView) history.findViewById(R.id.title_center_text)).getText().toString());
		assertEquals("购买100积分", text(list.getChildAt(0), R.id.consume_normal_text_name));
		assertEquals("-100 元", text(list.getChildAt(0), R.id.consume_jifen_text));
	}

	@Test
	public void unpaidAnswersShowTheirToastAndAddNoPoints() throws Exception {
		RechargeActivity pay = payFirstPackage(openScoreFee(), false);
		// Without choosing Alipay, the WeChat request fails. Alipay without the paid flag then
		// ends in a cancel toast.
		AppHost.until(() -> "微信支付请求失败".equals(payToast()));
		pay.findViewById(R.id.recharge_item_zhifubao_c).performClick();
		pay.findViewById(R.id.recharge_bottom_btn).performClick();
		AppHost.until(() -> "支付操作被取消".equals(payToast()));
		assertNoPoints(pay);
	}

	@Test
	public void paidAnswerWithoutProviderNoticeEndsInQueryFailure() throws Exception {
		RechargeActivity pay = payFirstPackage(openScoreFee(), true);
		// Polls up to 80 times at 500 ms, 40 seconds in all, because the query failure toast takes
		// time to appear.
		for (int i = 0; i < 80 && !"订单查询失败".equals(payToast()); i++)
			AppHost.idle(500);
		assertEquals("订单查询失败", payToast());
		assertNoPoints(pay);
	}

	private static void assertNoPoints(RechargeActivity pay) {
		// A failed payment leaves the screen open, the score at 1000 and order_tb empty.
		assertFalse(pay.isFinishing());
		assertEquals(1000, PreferenceHelper.loadUserInfo(pay).score);
		try (Cursor rows = new OrderDbHelper(pay).getReadableDatabase().rawQuery("select * from order_tb", null)) {
			assertEquals(0, rows.getCount());
		}
	}
}
