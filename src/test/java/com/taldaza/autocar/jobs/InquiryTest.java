/*
 * Covers InquiryActivity opened from the car detail: the one-price request for a special offer and
 * the price-and-dealer inquiry for a car of a series. Helpers open the inquiry, log in through
 * LoginActivity and hand its result back, read the confirmation dialog and read the toast of a
 * tap. setUp keeps the server, whose inquiries() list lets a test check what was sent, such as the
 * city id.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static com.taldaza.autocar.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.CityActivity;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.InquiryActivity;
import com.taldaza.autocar.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/** Job 14: the inquiry opened from the car detail, for a special offer and for a car of a series. */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	private static String dialogMessage() throws InterruptedException {
		// Only a showing dialog counts, so a dialog dismissed earlier is not read twice.
		AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing it lets the next call wait for a new dialog, as the last test needs for its
		// two sends.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private static String toastAfter(InquiryActivity inquiry) {
		// Resetting means the toast read belongs only to this tap; the tap must show it before
		// returning.
		ShadowToast.reset();
		inquiry.findViewById(R.id.inpuory_layout_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the button, which sends a logged-out user to log in; logs in there and hands the result back. */
	private static void logInFrom(InquiryActivity inquiry, int button) throws Exception {
		// A logged-out user is sent to LoginActivity, which is launched by hand.
		inquiry.findViewById(button).performClick();
		Intent toLogin = AppHost.waitForStart(inquiry);
		LoginActivity login = AppHost.launch(toLogin);
		AppHost.submitLogin(login, "13800138000", "123456");
		// Waiting for isFinishing ensures the login has set its result before it is passed back.
		AppHost.until(login::isFinishing);
		shadowOf(inquiry).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** Opens the inquiry for the first car of the series 朗逸 from its detail. */
	private static InquiryActivity openSeriesInquiry() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity.start(host, "朗逸", "11", false);
		DetailActivity detail = AppHost.follow(host);
		ListView overview = detail.findViewById(R.id.overview_listview);
		// Four rows means the cars have loaded; row 2 is the first car.
		AppHost.until(() -> overview.getAdapter().getCount() == 4);
		// Each car row has its own button that opens the inquiry for that car.
		overview.getAdapter().getView(2, null, overview).findViewById(R.id.ov_item_btn3).performClick();
		return AppHost.follow(detail);
	}

	@Test
	public void specialOfferLogsInFirstThenSendsTheRequestAndShowsTheDialog() throws Exception {
		DetailActivity detail = AppHost.openFirstSpecial();
		// The button has no listener until the detail has loaded, and a tap before then would
		// start nothing.
		AppHost.until(() -> detail.findViewById(R.id.ov_inquiry_btn).hasOnClickListeners());
		detail.findViewById(R.id.ov_inquiry_btn).performClick();
		InquiryActivity inquiry = AppHost.follow(detail);
		assertEquals("一口价抢车", text(inquiry, R.id.title_center_text));
		assertEquals("1.6L 自动舒适版", text(inquiry, R.id.inpuory_head_relative_text1));
		assertEquals("¥10.88万", text(inquiry, R.id.inpuory_head_price_text));

		// For a special, the button in the head needs the login.
		logInFrom(inquiry, R.id.inpuory_head_btn);
		assertEquals("您的抢车请求已发送\n 请等待客服联系", dialogMessage());
		// After login, name, phone and city are filled in from the logged-in user.
		assertEquals("张先生", text(inquiry, R.id.inpuory_head_name_edit));
		assertEquals("13800138000", text(inquiry, R.id.inpuory_head_photo_edit));
		assertEquals("广东 广州", text(inquiry, R.id.inpuory_head_city_text));
		// The first inquiry sent carries that user's city.
		assertEquals("440100", server.inquiries().get(0).get("city_id"));
	}

	@Test
	public void cityPickedBeforeLogInIsTheOneSent() throws Exception {
		InquiryActivity inquiry = openSeriesInquiry();
		inquiry.findViewById(R.id.inpuory_head_city_text).performClick();
		// The city result is fed back directly, without launching CityActivity.
		shadowOf(inquiry).receiveResult(AppHost.waitForStart(inquiry), Activity.RESULT_OK,
				new Intent().putExtra("areaid", "330200").putExtra("areaName", "浙江 宁波"));

		logInFrom(inquiry, R.id.inpuory_layout_btn);
		assertEquals("您的询价请求已发送\n 请等待经销商联系", dialogMessage());
		// The city picked before login is kept, not replaced by the user's city as in the first
		// test.
		assertEquals("浙江 宁波", text(inquiry, R.id.inpuory_head_city_text));
		Map<String, String> sent = server.inquiries().get(0);
		assertEquals("330200", sent.get("city_id"));
		assertEquals("张先生", sent.get("name"));
		assertEquals("13800138000", sent.get("phone"));
	}

	@Test
	public void seriesCarChecksTheInputsThenAsksForThePriceAndADealer() throws Exception {
		UserInfo user = new UserInfo();
		user.userId = "1";
		user.phone = "13800138000";
		// Saving the user first makes the visitor logged in, so no login step is needed.
		PreferenceHelper.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		InquiryActivity inquiry = openSeriesInquiry();
		assertEquals("咨询最低价", text(inquiry, R.id.title_center_text));
		assertEquals("1.6L 自动舒适版", text(inquiry, R.id.inpuory_head_relative_text1));
		assertEquals("1.6L 6挡手自一体 ", text(inquiry, R.id.inpuory_head_relative_text2));

		// The checks run in order, and each tap reports only the first that fails: empty name, a
		// name of fewer than two characters, a phone that is not 11 digits (10 are given), then a
		// missing city.
		assertEquals("请输入您的姓名", toastAfter(inquiry));
		type(inquiry, R.id.inpuory_head_name_edit, "张");
		assertEquals("姓名不能低于2个汉字", toastAfter(inquiry));
		type(inquiry, R.id.inpuory_head_name_edit, "张三");
		type(inquiry, R.id.inpuory_head_photo_edit, "1380013800");
		assertEquals("请输入正确11位手机号码", toastAfter(inquiry));
		type(inquiry, R.id.inpuory_head_photo_edit, "13800138000");
		assertEquals("请选择城市", toastAfter(inquiry));
		// No dialog at all shows that nothing was sent while the inputs were invalid.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		inquiry.findViewById(R.id.inpuory_head_city_text).performClick();
		Intent toCity = AppHost.waitForStart(inquiry);
		assertEquals(CityActivity.class.getName(), toCity.getComponent().getClassName());
		shadowOf(inquiry).receiveResult(toCity, Activity.RESULT_OK,
				new Intent().putExtra("areaid", "440100").putExtra("areaName", "广东 广州"));
		assertEquals("广东 广州", text(inquiry, R.id.inpuory_head_city_text));
		ListView list = inquiry.findViewById(R.id.inquiry_listview);
		// The dealer list appears only after a city is chosen, inside a header-wrapping adapter.
		AppHost.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
		View dealer = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("广州大众4S店", ((TextView) dealer.findViewById(R.id.inpuory_normal_text_name)).getText().toString());

		inquiry.findViewById(R.id.inpuory_layout_btn).performClick();
		assertEquals("您的询价请求已发送\n 请等待经销商联系", dialogMessage());
		// Calling a dealer also sends the inquiry and shows the same dialog.
		dealer.findViewById(R.id.inpuory_normal_call_c).performClick();
		assertEquals("您的询价请求已发送\n 请等待经销商联系", dialogMessage());
	}
}
