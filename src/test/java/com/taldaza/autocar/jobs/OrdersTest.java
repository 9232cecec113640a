/*
 * Covers the screen listing exchanged services: its unused and used tabs, the order detail screen,
 * and refunds started from a row or from the detail. setUp buys one gift straight from the backend
 * over HTTP and keeps its order id. It then logs in and walks from the Me tab into
 * MyServerActivity, waiting until the unused list shows that single row. Refunds go through an
 * AlertDialog with a reason field. The tests check the toast, whether the row leaves the list, and
 * the refund reason the backend stored.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.MyServerActivity;
import com.taldaza.autocar.ui.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 26 and 27: the exchanged-services orders (unused / used tabs), order detail, and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Order id of the gift bought in setUp, read from data.order_id in the purchase reply.
	 */
	private String orderId;
	private MyServerActivity server;
	/**
	 * Both tabs use the same list id, so each list is looked up inside its own container.
	 */
	private ListView unused, used;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		String bought = new String(new URL("http://api.example/app/api/?c=gift&a=buyGift&user_id=1&gift_id=4&buy_num=1")
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		orderId = JSON.parseObject(bought).getJSONObject("data").getString("order_id");
		AppHost.logIn(RuntimeEnvironment.getApplication(), false);
		MainActivity main = AppHost.openMeTab();
		main.findViewById(R.id.user_login_server).performClick();
		server = AppHost.follow(main);
		unused = server.findViewById(R.id.server_client1).findViewById(R.id.menu_listview);
		used = server.findViewById(R.id.server_client2).findViewById(R.id.menu_listview);
		// The orders load asynchronously, and every test starts from the single unused order that
		// setUp bought.
		AppHost.until(() -> unused.getChildCount() == 1);
	}

	/**
	 * Clicks a refund button, types the reason into the latest dialog and confirms with its
	 * positive button.
	 */
	private static void refund(View button, String reason) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.server_dialog_edit)).setText(reason);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void tabsListOrdersAndRefundRemovesTheRow() throws Exception {
		View row = unused.getChildAt(0);
		assertEquals("车载充电器", text(row, R.id.fileter_item_text1));
		assertEquals("消费积分: 50", text(row, R.id.fileter_item_text2));
		assertEquals("待审核", text(row, R.id.fileter_item_text3));
		server.findViewById(R.id.server_tab2).performClick();
		AppHost.until(() -> used.getChildCount() == 1);
		assertEquals("已使用", text(used.getChildAt(0), R.id.fileter_item_text3));

		// Switches back to the unused tab before refunding the row that was captured earlier.
		server.findViewById(R.id.server_tab1).performClick();
		refund(row.findViewById(R.id.fileter_item_btn), "不想要了");
		AppHost.until(() -> "退单成功".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.until(() -> unused.getChildCount() == 0);
	}

	@Test
	public void emptyRefundReasonShowsToastAndKeepsTheOrder() throws Exception {
		// An empty reason stops the refund with a toast, and the row stays in the list.
		refund(unused.getChildAt(0).findViewById(R.id.fileter_item_btn), "");
		AppHost.idle(300);
		assertEquals("请输入退单理由", ShadowToast.getTextOfLatestToast());
		assertEquals(1, unused.getChildCount());
	}

	@Test
	public void detailShowsTheOrderAndRefundReturnsItsId() throws Exception {
		unused.getChildAt(0).findViewById(R.id.filter_item_container).performClick();
		OrderDetailActivity detail = AppHost.follow(server);
		TextView number = detail.findViewById(R.id.order_detail_text1);
		// The detail fills its fields after an asynchronous load, so the test waits for the order
		// number.
		AppHost.until(() -> number.getText().length() > 0);
		assertEquals("订单号：" + orderId, number.getText().toString());
		assertEquals("车载充电器", ((TextView) detail.findViewById(R.id.order_detail_head_text1)).getText().toString());
		assertEquals("消耗积分：50", ((TextView) detail.findViewById(R.id.order_detail_text4)).getText().toString());

		// The reason contains & and #, and the orderInfo reply must return it unchanged, so it
		// must survive the request intact.
		refund(detail.findViewById(R.id.order_detail_btn), "颜色不对&尺寸不合#2");
		AppHost.until(detail::isFinishing);
		String stored = new String(new URL("http://api.example/app/api/?c=gift&a=orderInfo&user_id=1&order_id=" + orderId)
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("颜色不对&尺寸不合#2", JSON.parseObject(stored).getJSONObject("data").getString("refund_desc"));
		assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail screen returns the refunded order id as the "orderId" extra.
		assertEquals(orderId, shadowOf(detail).getResultIntent().getStringExtra("orderId"));
		// Delivers the detail's result to the order list by hand, after which the list must reload
		// without the refunded order.
		shadowOf(server).receiveResult(detail.getIntent(), Activity.RESULT_OK,
				shadowOf(detail).getResultIntent());
		AppHost.until(() -> unused.getChildCount() == 0);
	}
}
