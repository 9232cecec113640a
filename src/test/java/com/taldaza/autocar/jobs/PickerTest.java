/*
 * Drives the profile screen's car and city fields through the pickers they launch, running in
 * Robolectric against the backend that AppHost.start returns. openPicker builds MainActivity,
 * starts the profile through startCreate, clicks a field and launches the intent the profile
 * started. tapRow then selects rows in the picker, and returnResult feeds the picker's result
 * intent back to the profile. The profile and the launch intent are kept in fields because
 * returnResult needs both, so openPicker must run first. The server handle lets a test script a
 * failing answer for one endpoint.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static com.taldaza.autocar.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.CarListActivty;
import com.taldaza.autocar.ui.CityActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.UserDataSetActivity;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Jobs 10 and 16: the car model picker and the city picker of the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * Set by openPicker; returnResult delivers the picker's result to this instance.
	 */
	private UserDataSetActivity profile;
	/**
	 * The intent the profile started; receiveResult matches the result to that request through it.
	 */
	private Intent started;

	/**
	 * Row text that a picker shows after a failed load; tests wait for it and click it to retry.
	 */
	private static final String RETRY = "加载失败，点击重试";
	private BackendServer server;

	@Before
	public void setUp() {
		// Each test starts a fresh backend, and the handle is kept so answerNext can force a
		// failure.
		server = AppHost.start();
	}

	/** Opens the profile screen as registration does, taps the field, and launches the picker it starts. */
	private Activity openPicker(int field) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserDataSetActivity.startCreate(main, "1");
		profile = AppHost.follow(main);
		profile.findViewById(field).performClick();
		// Nothing launches the picker by itself here, so the captured intent is launched
		// explicitly and kept for returnResult.
		started = AppHost.waitForStart(profile);
		return AppHost.launch(started);
	}

	/** Waits until the text shows in the picker, then taps its row. */
	private void tapRow(Activity picker, String text) throws Exception {
		View root = picker.getWindow().getDecorView();
		// The rows may not be shown yet when the picker opens, so the row is looked up only after
		// the text appears.
		AppHost.until(() -> shown(root, text) != null);
		tap(shown(root, text));
	}

	/** Hands what the finished picker returns back to the profile screen. */
	private void returnResult(Activity picker) throws Exception {
		// The result code and intent are read only after the picker finishes, so the test hands
		// back the final values.
		AppHost.until(picker::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void carPickerReturnsTheSeriesOfTheTappedBrand() throws Exception {
		Activity cars = openPicker(R.id.user_dataset_car_edit);
		assertEquals(CarListActivty.class, cars.getClass());
		assertEquals("车型选择", ((TextView) cars.findViewById(R.id.title_center_text)).getText().toString());
		// Tapping a brand opens the sliding menu with that brand's series, so the series row is
		// searched only once the drawer is visible.
		tapRow(cars, "大众");
		MenuDrawer drawer = cars.findViewById(R.id.slidingmenumain);
		AppHost.until(drawer::isMenuVisible);
		tapRow(cars, "朗逸");
		// The result intent is read before returnResult waits, so the picker must have set it by
		// the time the series tap returns.
		Intent result = shadowOf(cars).getResultIntent();
		assertEquals("11", result.getStringExtra("subid"));
		returnResult(cars);
		TextView car = profile.findViewById(R.id.user_dataset_car_edit);
		assertEquals("朗逸", car.getText().toString());
		// The profile shows the series name and keeps the series id as the field's tag.
		assertEquals("11", car.getTag());
	}

	@Test
	public void carPickerRetriesTheSeriesOfTheBrandLastTapped() throws Exception {
		Activity cars = openPicker(R.id.user_dataset_car_edit);
		View root = cars.getWindow().getDecorView();
		tapRow(cars, "大众");
		AppHost.until(() -> shown(root, "朗逸") != null);
		// A null answer makes the next series request fail, so tapping 本田 shows the retry row.
		// Retrying must reload the series of 本田, the brand tapped last, not 大众; the subid 31 of 飞度
		// confirms this.
		server.answerNext("carhome/subrandslist", null);
		tapRow(cars, "本田");
		AppHost.until(() -> shown(root, RETRY) != null);
		shown(root, RETRY).performClick();
		tapRow(cars, "飞度");
		assertEquals("31", shadowOf(cars).getResultIntent().getStringExtra("subid"));
	}

	@Test
	public void carPickerOffersARetryForAFailedCatalogueStatus() throws Exception {
		// The catalogue answer has status 1, which the picker treats as a failure, so it shows the
		// retry row instead of brands.
		server.answerNext("carhome/indexdata", "{\"status\":1,\"msg\":\"维护中\"}");
		Activity cars = openPicker(R.id.user_dataset_car_edit);
		AppHost.until(() -> shown(cars.getWindow().getDecorView(), RETRY) != null);
	}

	@Test
	public void cityPickerReturnsTheProvinceAndCity() throws Exception {
		Activity cities = openPicker(R.id.user_dataset_area_edit);
		assertEquals(CityActivity.class, cities.getClass());
		assertEquals("选择城市", ((TextView) cities.findViewById(R.id.title_center_text)).getText().toString());
		tapRow(cities, "广东");
		MenuDrawer drawer = cities.findViewById(R.id.slidingmenumain);
		AppHost.until(drawer::isMenuVisible);
		tapRow(cities, "深圳");
		returnResult(cities);
		TextView area = profile.findViewById(R.id.user_dataset_area_edit);
		// The city field joins province and city with a space and keeps the area id 440300 as its
		// tag.
		assertEquals("广东 深圳", area.getText().toString());
		assertEquals("440300", area.getTag());
	}
}
