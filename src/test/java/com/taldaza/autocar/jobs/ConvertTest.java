/*
 * Drives the gift exchange screen through Robolectric against the backend that setUp starts. Each
 * test opens ConvertActivity from a MainActivity the way a catalogue cell does. It then taps the
 * quantity, date, time-slot and exchange buttons and checks the texts, dialogs and started screens
 * that follow. Picker and login screens are launched by hand from the Intent the exchange screen
 * starts, and their result is fed back with receiveResult. The convert field holds the screen
 * opened last and is read by every other helper, so open must run before pick, exchangeDialog or
 * confirmDialog.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static com.taldaza.autocar.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ConvertActivity;
import com.taldaza.autocar.ui.DateActivity;
import com.taldaza.autocar.ui.LoginActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.OrderDetailActivity;
import com.taldaza.autocar.ui.ScoreFeeActivity;
import com.taldaza.autocar.ui.TimeActivity;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: a gift's detail and exchange, with its date and time-slot pickers. */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
	/**
	 * Set by open and read by the other helpers; it is null until open has run in the current
	 * test.
	 */
	private ConvertActivity convert;

	@Before
	public void setUp() {
		// The returned server is not kept, since no test here scripts the backend's answers.
		AppHost.start();
	}

	/** Opens a gift's exchange screen as a catalogue cell does, and waits until it shows the gift. */
	private ConvertActivity open(String id, String name, boolean loggedIn) throws Exception {
		// This MainActivity only serves as the Context that stores the user and starts the
		// exchange screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved user, tapping exchange leads to LoginActivity first, as the first test
		// relies on.
		if (loggedIn) {
			UserInfo user = new UserInfo();
			user.userId = "1";
			user.phone = "13800138000";
			PreferenceHelper.saveUserInfo(main, user);
		}
		// Drops activities already recorded by setup, so follow picks up the ConvertActivity
		// started next.
		shadowOf(main).clearNextStartedActivities();
		ConvertActivity.start(main, name, id);
		convert = AppHost.follow(main);
		// The gift's name appearing marks that the screen has been filled; the assertions right
		// after open rely on this wait.
		AppHost.until(() -> shown(convert.getWindow().getDecorView(), name) != null);
		return convert;
	}

	private String text(Activity activity, int id) {
		// The id must name a TextView on that screen, or the cast or getText call throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and hands what the screen it starts returns back to the exchange screen. */
	private void pick(int id, java.util.function.Consumer<Activity> choose) throws Exception {
		// The view must start an activity when tapped; that Intent is launched as its own Activity
		// and handed to the consumer.
		convert.findViewById(id).performClick();
		Intent started = AppHost.waitForStart(convert);
		Activity picker = AppHost.launch(started);
		choose.accept(picker);
		// Waiting for isFinishing makes sure the picker has set its result before the result code
		// and Intent are read.
		AppHost.until(picker::isFinishing);
		// The picker's result is delivered to convert as the answer to the Intent it started.
		shadowOf(convert).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The message of the dialog that follows the request's progress dialog. */
	private String dialog() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so without the second check the progress
		// dialog's message could be read instead of the reply.
		AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String exchangeDialog() throws Exception {
		convert.findViewById(R.id.convert_bottom_btn).performClick();
		return dialog();
	}

	private Intent confirmDialog() throws Exception {
		// Taps the positive button of the latest dialog and returns the screen it starts:
		// OrderDetailActivity after a success, ScoreFeeActivity when points are short.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return AppHost.waitForStart(convert);
	}

	@Test
	public void exchangeKeepsTheQuantityInBoundsAndLogsInFirst() throws Exception {
		open("4", "车载充电器", false);
		// Gift 4 allows at most 5 units, and one unit costs 50.
		assertEquals("最多兑换5份", text(convert, R.id.convert_fenshu_tip));
		assertEquals("50", text(convert, R.id.convert_bottom_text));
		View less = convert.findViewById(R.id.convert_choose_redius), more = convert.findViewById(R.id.convert_choose_add);
		// At quantity 1 the minus button is disabled.
		assertEquals(false, less.isEnabled());
		// Four taps take the quantity from 1 to the cap of 5, which disables the plus button.
		for (int i = 0; i < 4; i++)
			more.performClick();
		assertEquals(false, more.isEnabled());
		assertEquals("5", text(convert, R.id.convert_choose_text));
		less.performClick();
		// One tap on minus gives 4 units, and 4 × 50 = 200.
		assertEquals("200", text(convert, R.id.convert_bottom_text));
		// The user is logged out, so the exchange button starts LoginActivity; the exchange goes
		// ahead once the login result comes back.
		pick(R.id.convert_bottom_btn, login -> {
			assertEquals(LoginActivity.class, login.getClass());
			AppHost.submitLogin(login, "13800138000", "123456");
		});
		assertEquals("兑换成功，消耗200积分", dialog());
		Intent order = confirmDialog();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertNotNull(order.getStringExtra("orderid"));
		// The stored score drops to 800 once the 200 points are spent.
		AppHost.until(() -> PreferenceHelper.loadUserInfo(convert).score == 800);
	}

	@Test
	public void tooFewPointsOffersARecharge() throws Exception {
		open("5", "高清行车记录仪", true);
		// Gift 5 costs more than the logged-in user holds, so a recharge is offered instead of the
		// exchange.
		assertEquals("积分不够，请先去充值", exchangeDialog());
		assertEquals(ScoreFeeActivity.class.getName(), confirmDialog().getComponent().getClassName());
	}

	@Test
	public void aGiftNeedingATimeIsRefusedWithoutOne() throws Exception {
		open("1", "精致洗车一次", true);
		convert.findViewById(R.id.convert_bottom_btn).performClick();
		// Gift 1 needs a time slot, so exchanging without one shows this toast.
		AppHost.until(() -> "请选择日期或时间".equals(ShadowToast.getTextOfLatestToast()));
		// A latest dialog must exist here, or the call throws; the assertion only requires that it
		// is no longer showing.
		assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aPickedDateIsShownAndBooked() throws Exception {
		open("3", "商务酒店一晚", true);
		// Gift 3 asks for a date only, so the time field stays hidden.
		assertEquals(false, convert.findViewById(R.id.convert_time_text).isShown());
		LocalDate day = LocalDate.now().plusDays(1);
		pick(R.id.convert_date_text, date -> {
			assertEquals(DateActivity.class, date.getClass());
			// Confirming before any day is chosen only shows a toast and leaves the picker open.
			date.findViewById(R.id.inpuory_layout_btn).performClick();
			assertEquals("请先选择一下日期", ShadowToast.getTextOfLatestToast());
			// When tomorrow falls in the next month, as on a month's last day, the calendar has to
			// move forward one month first.
			if (day.getMonthValue() != LocalDate.now().getMonthValue())
				date.findViewById(R.id.date_next_month_c).performClick();
			assertEquals(day.getYear() + "年" + day.getMonthValue() + "月", text(date, R.id.popupwindow_calendar_month));
			// Calendar cells are tagged with LocalDate.toString, in yyyy-MM-dd form.
			View cell = date.findViewById(R.id.popupwindow_calendar).findViewWithTag(day.toString());
			assertEquals(true, cell.isEnabled());
			cell.performClick();
			date.findViewById(R.id.inpuory_layout_btn).performClick();
		});
		assertEquals("选择日期：" + day, text(convert, R.id.convert_date_text));
		// Booking gift 3 with a date costs 800 points.
		assertEquals("兑换成功，消耗800积分", exchangeDialog());
	}

	@Test
	public void aPickedTimeSlotIsShownAndBooked() throws Exception {
		open("1", "精致洗车一次", true);
		// Gift 1 asks for a time slot only, so the date field stays hidden.
		assertEquals(false, convert.findViewById(R.id.convert_date_text).isShown());
		// A slot is labelled with tomorrow's ISO date followed by its hour range.
		String slot = LocalDate.now().plusDays(1) + " 14:00-16:00";
		pick(R.id.convert_time_text, time -> {
			assertEquals(TimeActivity.class, time.getClass());
			// The time picker lists six slots.
			assertEquals(6, ((ListView) time.findViewById(R.id.menu_listview)).getCount());
			tap(shown(time.getWindow().getDecorView(), slot));
		});
		assertEquals("选择时间：" + slot, text(convert, R.id.convert_time_text));
		// Booking gift 1 with a slot costs 100 points.
		assertEquals("兑换成功，消耗100积分", exchangeDialog());
	}
}
