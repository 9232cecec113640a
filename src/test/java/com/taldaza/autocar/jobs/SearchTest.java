/*
 * Tests the search screen in its two modes. Opened from the specials tab, its results open
 * FilterActivity with the special flag set; opened through startHot with a hot list, they open
 * DetailActivity. type appends one character at a time, so the screen reacts to each change. row
 * and the grid lookups build views from the adapters and click them directly. Typing hides the hot
 * grid and lists matching series, clearing brings the grid back, no match shows the empty view,
 * and input beyond ten characters is cut with a toast.
 */
package com.taldaza.autocar.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.FilterActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 11: search, in special mode (from the special offers tab) and in normal mode. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static SearchActivity openSpecial() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.openSpecials(main);
		main.findViewById(R.id.search_edit_btn).performClick();
		return AppHost.follow(main);
	}

	/** Types the text one character at a time, as the keyboard would. */
	private static void type(SearchActivity search, String text) {
		EditText edit = search.findViewById(R.id.search_edit_eidt);
		for (char c : text.toCharArray())
			edit.getText().append(c);
	}

	private static View row(SearchActivity search, int position) {
		ListView list = search.findViewById(R.id.search_listview);
		// Builds the row from the adapter and returns its text view, which the tests both read and
		// click.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.search_list_text);
	}

	private static Intent tap(Activity activity, View view) throws Exception {
		view.performClick();
		return AppHost.waitForStart(activity);
	}

	private static boolean shown(SearchActivity search, int id) {
		// True only for VISIBLE; GONE and INVISIBLE both count as hidden.
		return search.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void specialSearchListsSeriesAndOpensTheirSpecialOffers() throws Exception {
		SearchActivity search = openSpecial();
		GridView hot = search.findViewById(R.id.search_gridview);
		// In special mode four hot series show before any typing.
		assertEquals(4, hot.getAdapter().getCount());
		TextView first = hot.getAdapter().getView(0, null, hot).findViewById(R.id.search_gird_text);
		assertEquals("朗逸 2016款 1.6L 自动舒适版", first.getText().toString());
		Intent filter = tap(search, first);
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals("11", filter.getStringExtra("subid"));

		type(search, "大众");
		// Results appear after typing, so the test waits for the list. 大众 matches two series, and
		// row 1 is 途观.
		AppHost.until(() -> shown(search, R.id.search_listview));
		assertFalse(shown(search, R.id.search_hot_container));
		assertEquals(2, ((ListView) search.findViewById(R.id.search_listview)).getAdapter().getCount());
		assertEquals("途观", ((TextView) row(search, 1)).getText().toString());
		filter = tap(search, row(search, 1));
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals("途观", filter.getStringExtra("title"));
		assertEquals("13", filter.getStringExtra("subid"));
		assertTrue(filter.getBooleanExtra("special", false));

		((EditText) search.findViewById(R.id.search_edit_eidt)).getText().clear();
		// Clearing the field restores the hot grid at once, with no wait.
		assertTrue(shown(search, R.id.search_hot_container));
		assertFalse(shown(search, R.id.search_listview));
	}

	@Test
	public void normalSearchOpensTheSeriesDetailAndShowsEmptyForNoMatch() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// CarModel is an inner class, so it is created through a CarFilterData instance.
		CarFilterData.CarModel hotCar = new CarFilterData().new CarModel();
		hotCar.name = "卡罗拉";
		hotCar.subId = "21";
		ArrayList<CarFilterData.CarModel> hot = new ArrayList<>();
		hot.add(hotCar);
		// The test's own one-item hot list becomes the grid, so the first cell is 卡罗拉 with id 21.
		SearchActivity.startHot(host, hot);
		SearchActivity search = AppHost.follow(host);
		GridView grid = search.findViewById(R.id.search_gridview);
		Intent detail = tap(search, grid.getAdapter().getView(0, null, grid).findViewById(R.id.search_gird_text));
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("卡罗拉", detail.getStringExtra("title"));
		assertEquals("21", detail.getStringExtra("id"));

		type(search, "丰田");
		AppHost.until(() -> shown(search, R.id.search_listview));
		detail = tap(search, row(search, 1));
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("汉兰达", detail.getStringExtra("title"));
		assertEquals("22", detail.getStringExtra("id"));
		// Normal mode passes isspecial as false; the default of true makes a missing extra fail
		// the assertion.
		assertFalse(detail.getBooleanExtra("isspecial", true));

		// Appending x gives 丰田x, which matches nothing, so the empty view replaces the list.
		type(search, "x");
		AppHost.until(() -> shown(search, R.id.search_empty_container));
		assertFalse(shown(search, R.id.search_listview));
	}

	@Test
	public void moreThanTenCharactersAreCutWithAToast() throws Exception {
		SearchActivity search = openSpecial();
		// Of the eleven characters, the eleventh is cut, leaving the first ten, and the limit
		// toast shows.
		type(search, "abcdefghijk");
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdefghij", ((EditText) search.findViewById(R.id.search_edit_eidt)).getText().toString());
	}
}
