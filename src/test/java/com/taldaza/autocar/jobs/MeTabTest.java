/*
 * Covers the "Me" tab in its logged-out and logged-in states and the profile-editing screen it
 * opens. Each test optionally logs a user in through AppHost.logIn, then opens the tab with
 * openMeTab, which must run before any helper that reads main. The helpers read text, read the
 * gender icon's drawable id, and click an entry to report which activity it started. Profile edits
 * go through UserDataSetActivity. Its result is replayed onto main by hand, so the test can check
 * both the stored UserInfo and what the tab then shows.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ExchangeCodeActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.MyServerActivity;
import com.taldaza.autocar.ui.RegisterActivity;
import com.taldaza.autocar.ui.LoginActivity;
import com.taldaza.autocar.ui.ScoreFeeActivity;
import com.taldaza.autocar.ui.SetUpActivity;
import com.taldaza.autocar.ui.UserDataSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21 (edit the profile) and 22 (the "Me" tab: summary, entries, reservation request). */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * The application context, used to log a user in before the screen is built and to read back
	 * what PreferenceHelper stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openMeTab. text, sexIcon, opens and editProfile all read it and would fail on null if
	 * called first.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.start();
	}

	private void openMeTab() throws Exception {
		main = AppHost.openMeTab();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int sexIcon() {
		return shadowOf(((ImageView) main.findViewById(R.id.user_name_sex)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * getNextStartedActivity removes the intent from the started-activity queue, so each call sees
	 * only the activity started by its own click.
	 */
	private String opens(int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLoginAndRegister() throws Exception {
		openMeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_unlogin_root).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_login_root).getVisibility());
		assertEquals(LoginActivity.class.getName(), opens(R.id.unlogin_btn_login));
		assertEquals(RegisterActivity.class.getName(), opens(R.id.unlogin_btn_register));
	}

	@Test
	public void loggedInShowsTheAccountAndEachEntryOpensItsScreen() throws Exception {
		// Logs in before the tab is built, so the tab renders its logged-in view from the stored
		// user.
		AppHost.logIn(app, false);
		openMeTab();
		assertEquals(View.GONE, main.findViewById(R.id.user_unlogin_root).getVisibility());
		assertEquals("张先生", text(R.id.user_name_text));
		assertEquals(R.drawable.user_icon_male, sexIcon());
		assertEquals("广东 广州", text(R.id.user_name_area));
		assertEquals("朗逸", text(R.id.user_name_car));
		assertEquals("1000", text(R.id.user_jifen_text));
		assertEquals(ExchangeCodeActivity.class.getName(), opens(R.id.user_jifen_btn1));
		assertEquals(ScoreFeeActivity.class.getName(), opens(R.id.user_jifen_btn2));
		assertEquals(MyServerActivity.class.getName(), opens(R.id.user_login_server));
		assertEquals(UserDataSetActivity.class.getName(), opens(R.id.user_login_edit));
		assertEquals(SetUpActivity.class.getName(), opens(R.id.user_login_setup));
		// Share opens a chooser intent instead of a named activity, so it is checked by action,
		// not by class.
		main.findViewById(R.id.user_login_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// This entry switches the main screen to the tab-3 container and hides the Me container.
		main.findViewById(R.id.user_jifen_btn3).performClick();
		AppHost.idle(200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_client3).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_client4).getVisibility());
	}

	@Test
	public void reservationRequestIsConfirmed() throws Exception {
		AppHost.logIn(app, false);
		openMeTab();
		main.findViewById(R.id.user_name_btn).performClick();
		// The reservation request is asynchronous, so the test waits for the confirming toast.
		AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("预约成功, 请等待客服电话通知~", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Peeks rather than pops the started intent, so AppHost.follow can still use it and the same
	 * intent can be handed back to main's receiveResult. That call delivers the edit screen's
	 * result to main by hand, so main's result handling runs and the tab refreshes.
	 */
	private UserDataSetActivity editProfile(String newName) throws Exception {
		main.findViewById(R.id.user_login_edit).performClick();
		Intent started = shadowOf(main).peekNextStartedActivity();
		UserDataSetActivity edit = AppHost.follow(main);
		EditText name = edit.findViewById(R.id.user_dataset_name_edit);
		name.setText(newName);
		edit.findViewById(R.id.user_dataset_commit).performClick();
		AppHost.until(edit::isFinishing);
		assertEquals("资料上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		return edit;
	}

	@Test
	public void editedProfileIsStoredAndShown() throws Exception {
		AppHost.logIn(app, false);
		openMeTab();
		main.findViewById(R.id.user_login_edit).performClick();
		UserDataSetActivity edit = AppHost.follow(main);
		assertEquals("张先生", ((EditText) edit.findViewById(R.id.user_dataset_name_edit)).getText().toString());
		assertEquals("朗逸", ((TextView) edit.findViewById(R.id.user_dataset_car_edit)).getText().toString());
		((EditText) edit.findViewById(R.id.user_dataset_name_edit)).setText("");
		edit.findViewById(R.id.user_dataset_commit).performClick();
		assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
		// The gender spinner opens a popup window with a list. Position 1 is clicked, and the
		// stored sex "f" then confirms that this entry is female.
		edit.findViewById(R.id.user_dataset_spinner).performClick();
		ListView genders = shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dropdown_spinner_list);
		genders.performItemClick(genders.getAdapter().getView(1, null, genders), 1, 1);
		((EditText) edit.findViewById(R.id.user_dataset_name_edit)).setText("李女士");
		edit.findViewById(R.id.user_dataset_commit).performClick();
		// This first edit finishes but its result is never delivered to main. The name and icon on
		// the tab are checked only after editProfile runs the full round trip.
		AppHost.until(edit::isFinishing);
		assertEquals("f", PreferenceHelper.loadUserInfo(app).sex);
		editProfile("李小姐");
		assertEquals("李小姐", PreferenceHelper.loadUserInfo(app).nickname);
		assertEquals("李小姐", text(R.id.user_name_text));
		assertEquals(R.drawable.user_icon_female, sexIcon());
	}
}
