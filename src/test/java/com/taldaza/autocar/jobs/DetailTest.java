/*
 * Checks DetailActivity against the backend: the overview and parameter pages for a special offer
 * and for a series, the title layout, and recovery after a failed series header. setUp keeps the
 * server so that a test can script a failed answer or a delay before the screen opens. Screens
 * come either from AppHost.openFirstSpecial or from DetailActivity.start called on a bare
 * Activity, whose started Intent is followed.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** Job 13: the car detail's overview and parameter pages, for a special offer and for a series. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Kept so a test can script answers; only carsArrivingAfterARetriedSeriesHeaderAreShown uses
	 * it.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	private static void showParameters(DetailActivity detail) {
		// Both visibility checks run right after the tap with no wait, so the tab switch must take
		// effect at once.
		detail.findViewById(R.id.detail_tab2).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.detail_client1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_client2).getVisibility());
	}

	@Test
	public void specialOfferShowsItsOverviewAndParameters() throws Exception {
		DetailActivity detail = AppHost.openFirstSpecial();
		// The title is checked before any wait, so it has to be set when the screen opens.
		assertEquals("朗逸 2016款 1.6L 自动舒适版", text(detail, R.id.title_center_text));
		// The first overview field filling in marks the reply; the remaining fields are then read
		// directly.
		AppHost.until(() -> "1.6L 自动舒适版".equals(text(detail, R.id.ov_item_text1)));
		assertEquals("4张图片", text(detail, R.id.ov_item_tip));
		assertEquals("朗逸", text(detail, R.id.ov_item_text2));
		assertEquals("限时一口价，送全年保养", text(detail, R.id.ov_item_text3));
		assertEquals("新车", text(detail, R.id.ov_item_text4));
		assertEquals("10.88万", text(detail, R.id.ov_item_text5));
		assertEquals("13.49万", text(detail, R.id.ov_item_text6));

		showParameters(detail);
		// The parameter page fills on its own, so it gets its own wait.
		AppHost.until(() -> "1.6L 自动舒适版".equals(text(detail, R.id.info_special_text1)));
		assertEquals("新车", text(detail, R.id.info_special_text4));
		assertEquals("10.88万", text(detail, R.id.info_special_text5));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longTitleIsCutBetweenTheTitleButtons() throws Exception {
		// A plain Activity is enough as the host that starts the detail screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity.start(host, "奥迪A4L 2016款 30 TFSI 舒适型", "4", true);
		DetailActivity detail = AppHost.follow(host);
		// Gives the screen a short idle so layout has run before widths and line counts are read.
		AppHost.idle(100);
		TextView title = detail.findViewById(R.id.title_center_text);
		// The title bar spans the full 320-pixel width of the test screen.
		assertEquals(320, detail.findViewById(R.id.base_title_container).getWidth());
		// The title must lie between the left and right button containers and must not overlap
		// either.
		assertTrue(title.getLeft() >= detail.findViewById(R.id.title_left_container).getRight());
		assertTrue(title.getRight() <= detail.findViewById(R.id.title_right_container).getLeft());
		assertEquals(1, title.getLineCount());
		assertTrue(title.getLayout().getEllipsisCount(0) > 0);
	}

	@Test
	public void carsArrivingAfterARetriedSeriesHeaderAreShown() throws Exception {
		// The first series header request gets a null answer, which the screen shows as the retry
		// text.
		server.answerNext("carhome/subrandsinfo", null);
		// The car list reply is held back 1500 ms, so the cars arrive after the header retry.
		server.delay("carhome/carlist", 1500);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity.start(host, "朗逸", "11", false);
		DetailActivity detail = AppHost.follow(host);
		AppHost.until(() -> shown(detail, "加载失败，点击重试") != null);
		shown(detail, "加载失败，点击重试").performClick();
		ListView overview = detail.findViewById(R.id.overview_listview);
		// First only the header row exists; then the cars arrive and the count grows to 4, which
		// shows that late cars are not dropped.
		AppHost.until(() -> overview.getAdapter().getCount() == 1);
		AppHost.until(() -> overview.getAdapter().getCount() == 4);
		assertEquals(4, overview.getCount());
	}

	@Test
	public void seriesShowsItsCarsByYearAndTheirParameters() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DetailActivity.start(host, "朗逸", "11", false);
		DetailActivity detail = AppHost.follow(host);
		ListView overview = detail.findViewById(R.id.overview_listview);
		// Four rows: the series head, the year strip and two cars of the first year.
		AppHost.until(() -> overview.getAdapter().getCount() == 4);
		ListAdapter rows = overview.getAdapter();
		View head = rows.getView(0, null, overview);
		assertEquals("朗逸", text(head, R.id.ov_item_text1));
		assertEquals("35张图片", text(head, R.id.ov_item_tip));
		assertEquals("9.99-15.49万", text(head, R.id.ov_item_text2));
		assertEquals("11.39-15.49万", text(head, R.id.ov_item_text3));
		// Row 1 wraps the year tabs in one container, whose child 0 is the first year.
		ViewGroup years = (ViewGroup) ((ViewGroup) rows.getView(1, null, overview)).getChildAt(0);
		assertEquals("2016款", text(years.getChildAt(0), R.id.ov_item_sec_text));
		View car = rows.getView(2, null, overview);
		assertEquals("1.6L 自动舒适版", text(car, R.id.ov_item_i1));
		assertEquals("1.6L 6挡手自一体 指导价：13.49万", text(car, R.id.ov_item_i2));
		assertEquals("¥12.30万", text(car, R.id.ov_item_text3));

		// Choosing the second year leaves three rows, with only that year's one car.
		years.getChildAt(1).performClick();
		assertEquals(3, rows.getCount());
		assertEquals("1.4TSI 自动豪华版", text(rows.getView(2, null, overview), R.id.ov_item_i1));

		showParameters(detail);
		ViewGroup names = detail.findViewById(R.id.info_head_scroll_linear);
		// The parameter header has one column per car, three in all.
		AppHost.until(() -> names.getChildCount() == 3);
		assertEquals("1.4TSI 自动豪华版", text(names.getChildAt(2), R.id.info_head_grid_text));
		ListView table = detail.findViewById(R.id.info_client_listview);
		// The table's last row holds one column per car, and its columns are read by index.
		View row = table.getAdapter().getView(table.getAdapter().getCount() - 1, null, table);
		ViewGroup columns = row.findViewById(R.id.info_head_scroll_linear);
		assertEquals("13.49万", text(columns.getChildAt(0), R.id.info_list_title_text1));
		assertEquals("12.30万", text(columns.getChildAt(0), R.id.info_list_title_text2));
		assertEquals("7挡双离合", text(columns.getChildAt(2), R.id.info_list_title_text4));
		assertEquals("停产", text(columns.getChildAt(2), R.id.info_list_title_text8));
	}
}
