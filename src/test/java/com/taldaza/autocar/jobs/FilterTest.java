/*
 * Exercises FilterActivity: the price filter list and its price sort, paged loading with a footer,
 * the special-offer list of a series, and the no-network case. Rows are read from the adapter
 * inside the ListView's HeaderViewListAdapter. rows returns null until that wrapper exists, and
 * the waits use this to mean not loaded yet. The plain Activity built in setUp starts each
 * FilterActivity.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: cars filtered by price and sorted by price; the special-offer list of a series. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private Activity host;

	@Before
	public void setUp() {
		// The returned server is not kept, since these tests change no answers.
		AppHost.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ListAdapter rows(FilterActivity filter) {
		ListAdapter adapter = ((ListView) filter.findViewById(R.id.filter_listview)).getAdapter();
		// A ListView wraps its adapter in HeaderViewListAdapter when headers or footers are
		// present; any other adapter, or none at all, gives null here.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : null;
	}

	private static View row(FilterActivity filter, int position) {
		// With a null parent, each call inflates a fresh detached row.
		return rows(filter).getView(position, null, null);
	}

	private static List<String> names(FilterActivity filter) {
		List<String> names = new ArrayList<>();
		// getCount is read from the wrapped adapter, so the footer row is never counted.
		for (int i = 0; i < rows(filter).getCount(); i++)
			names.add(text(row(filter, i), R.id.fileter_item_text1));
		return names;
	}

	private Intent tapRow(FilterActivity filter, int position) throws Exception {
		// The tap goes to the container inside the row, not through the ListView's item click.
		row(filter, position).findViewById(R.id.filter_item_container).performClick();
		Intent next = AppHost.waitForStart(filter);
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void priceFilterListsByPriceBothWaysAndOpensTheSeries() throws Exception {
		FilterActivity.start(host, "10-20万", "price", "10-20");
		FilterActivity filter = AppHost.follow(host);
		// The 10-20 price filter yields 5 cars, in ascending price order.
		AppHost.until(() -> rows(filter) != null && rows(filter).getCount() == 5);
		assertEquals("共5款车", text(filter.findViewById(R.id.filter_tip_container), R.id.filter_text_left));
		assertEquals(Arrays.asList("飞度", "朗逸", "卡罗拉", "高尔夫", "途观"), names(filter));
		assertEquals("7.38-10.98万", text(row(filter, 0), R.id.fileter_item_text2));
		// With all 5 on one page, no load-more footer is added.
		assertEquals(0, ((ListView) filter.findViewById(R.id.filter_listview)).getFooterViewsCount());

		// Tapping the price header reverses the order, so the dearest car comes first.
		filter.findViewById(R.id.filter_text_price).performClick();
		AppHost.until(() -> "途观".equals(names(filter).get(0)));
		assertEquals(Arrays.asList("途观", "高尔夫", "卡罗拉", "朗逸", "飞度"), names(filter));
		Intent detail = tapRow(filter, 1);
		assertEquals("高尔夫", detail.getStringExtra("title"));
		// After the sort, row 1 is 高尔夫, with id "12", and it opens as a series, not a special.
		assertEquals("12", detail.getStringExtra("id"));
		assertFalse(detail.getBooleanExtra("isspecial", true));
	}

	@Test
	public void loadMoreBringsTheLastPageThenStops() throws Exception {
		FilterActivity.start(host, "20-30万", "price", "20-30");
		FilterActivity filter = AppHost.follow(host);
		ListView list = filter.findViewById(R.id.filter_listview);
		// 21 cars fill a first page of 20, and the footer stays to load the rest.
		AppHost.until(() -> rows(filter) != null && rows(filter).getCount() == 20);
		assertEquals("共21款车", text(filter.findViewById(R.id.filter_tip_container), R.id.filter_text_left));
		assertEquals(1, list.getFooterViewsCount());
		// The last position of the header-wrapping adapter is the footer, and tapping it loads the
		// next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppHost.until(() -> rows(filter).getCount() == 21);
		// Once the 21st car arrives, the footer is removed because nothing is left to load.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void specialListShowsBothPricesAndMileageAndOpensTheSpecial() throws Exception {
		FilterActivity.startSpecial(host, "卡罗拉", "21");
		FilterActivity filter = AppHost.follow(host);
		// A special list hides the tip bar as soon as it opens, before any reply.
		assertEquals(View.GONE, filter.findViewById(R.id.filter_tip_container).getVisibility());
		AppHost.until(() -> rows(filter) != null && rows(filter).getCount() == 1);
		View row = row(filter, 0);
		assertEquals("卡罗拉 2015款 1.6L 手动GL", text(row, R.id.fileter_item_text1));
		assertEquals("原价：10.78万元", text(row, R.id.fileter_item_text2));
		TextView oldPrice = row.findViewById(R.id.fileter_item_text2);
		// The old price is drawn with a line through it.
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("现价：6.50万元", text(row, R.id.fileter_item_text3));
		assertEquals("公里数：3.2万公里", text(row, R.id.fileter_item_text4));
		Intent detail = tapRow(filter, 0);
		assertEquals("卡罗拉 2015款 1.6L 手动GL", detail.getStringExtra("title"));
		assertEquals("3", detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("isspecial", false));
	}

	@Test
	public void networkDownShowsTheNetworkToast() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the device counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FilterActivity.start(host, "SUV", "car_style", "3");
		FilterActivity filter = AppHost.follow(host);
		AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// No adapter is ever set while offline.
		assertEquals(null, rows(filter));
	}
}
