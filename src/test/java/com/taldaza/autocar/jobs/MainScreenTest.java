/*
 * Checks the first-run wizard and the main screen's tab bar and exit dialog, using real touch and
 * key events dispatched into the views. The helpers build a fully set-up MainActivity, fake a
 * finger swipe across a ViewPager, find the page currently on screen, and read which drawable
 * resource an ImageView shows. The wizard tests follow the activity that main starts. The other
 * tests preset the first-login preference first, then compare tab icons, container visibility and
 * fragment types after each click. AppHost.idle calls let posted work and animations run before
 * each assertion.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.WizzardActivity;
import com.taldaza.autocar.ui.fragment.DiscountFragment;
import com.taldaza.autocar.ui.fragment.FindFragment;
import com.taldaza.autocar.ui.fragment.UserHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 and 3: the first-run wizard, the main screen's tabs and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/**
	 * Robolectric's setup() runs the activity through create, start and resume, so its views and
	 * fragments exist when this returns.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fakes a leftward drag: down at 90% of the width, eight moves 40 ms apart each stepping 10%
	 * left (the eighth lands at 0.9 - 0.8 = 10%), then up at 10% at 400 ms. That is a drag of 80%
	 * of the width at mid-height.
	 */
	private static void swipeLeft(ViewPager pager) {
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	/**
	 * The page on screen is the child whose left edge equals the pager's scroll offset. Mid-scroll
	 * no child matches, so callers must let the pager settle first.
	 */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	/**
	 * Returns the resource id the drawable was created from, so a test can compare it directly
	 * with R.drawable constants.
	 */
	private static int icon(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsTheWizardOnceAndSwipingPastTheLastPageEndsIt() throws Exception {
		MainActivity main = main();
		WizzardActivity wizard = AppHost.follow(main);
		// The wizard reads the first-login preference and reports it as set while the wizard is
		// open.
		assertTrue(PreferenceHelper.isFirstLogin(wizard));
		ViewPager pager = wizard.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The adapter has 4 pages (0 to 3). Each of the first three swipes advances exactly one
		// page, and the 600 ms idle lets the scroll settle before getCurrentItem is read.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(pager);
			AppHost.idle(600);
			assertEquals(page, pager.getCurrentItem());
			assertFalse(wizard.isFinishing());
		}
		// A swipe on the last page (index 3) has no page to move to and instead finishes the
		// wizard.
		swipeLeft(pager);
		AppHost.until(wizard::isFinishing);
		// A second, freshly built main screen starts no activity, so the wizard appears only once.
		assertNull(shadowOf(main()).getNextStartedActivity());
	}

	@Test
	public void tapOnTheLastWizardPageEndsIt() throws Exception {
		WizzardActivity wizard = AppHost.follow(main());
		ViewPager pager = wizard.findViewById(R.id.viewpager);
		// A tap on page 0 must not end the wizard. The jump to page 3 has no animation, and the
		// short idle lets layout place the page so shownPage can find it.
		shownPage(pager).performClick();
		assertFalse(wizard.isFinishing());
		pager.setCurrentItem(3, false);
		AppHost.idle(100);
		shownPage(pager).performClick();
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void tabsSwitchIconsAndContainers() throws Exception {
		// Presets the same first-login preference the wizard test reads, before the main screen is
		// built.
		PreferenceHelper.setFirstLogin(RuntimeEnvironment.getApplication(), true);
		MainActivity main = main();
		// The Find tab (tab 3) starts selected: its pressed icon is shown and FindFragment sits in
		// client3.
		assertEquals(R.drawable.tab_find_p, icon(main, R.id.main_tab3_img));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_client3) instanceof FindFragment);
		// Selecting a tab gives it the pressed icon and puts every other tab back on its selector
		// drawable. Tabs switch by showing one container and setting the others to GONE.
		main.findViewById(R.id.main_tab2_container).performClick();
		AppHost.idle(200);
		assertEquals(R.drawable.tab_disc_p, icon(main, R.id.main_tab2_img));
		assertEquals(R.drawable.tab_find_selector, icon(main, R.id.main_tab3_img));
		assertEquals(R.drawable.tab_user_selector, icon(main, R.id.main_tab4_img));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_client2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_client3).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_client2) instanceof DiscountFragment);
		main.findViewById(R.id.main_tab4_container).performClick();
		AppHost.idle(200);
		assertEquals(R.drawable.tab_user_p, icon(main, R.id.main_tab4_img));
		assertEquals(R.drawable.tab_disc_selector, icon(main, R.id.main_tab2_img));
		assertEquals(View.GONE, main.findViewById(R.id.main_client2).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_client4).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_client4) instanceof UserHomeFragment);
		// No user is logged in, so the Me tab shows its logged-out view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_unlogin_root).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		PreferenceHelper.setFirstLogin(RuntimeEnvironment.getApplication(), true);
		MainActivity main = main();
		// Back does not leave at once but shows a confirmation dialog. The negative button keeps
		// the activity, and the positive one finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出车悦天下？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle(100);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertTrue(main.isFinishing());
	}
}
