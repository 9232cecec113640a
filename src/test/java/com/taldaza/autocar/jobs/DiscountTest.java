/*
 * Covers the special-offers tab of MainActivity: the grid of offers, opening one in
 * DetailActivity, and that search still opens after the offer request fails. setUp keeps the
 * server so that a test can make the offer request fail before the activity is built.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.MainActivity;
import com.taldaza.autocar.ui.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Job 4: the special offers tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	@Test
	public void showsTheSpecialsAndOpensTheTappedOneInDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = AppHost.openSpecials(main);
		// The grid is fixed to two rows of item height; the dimension is truncated to int before
		// it is doubled.
		assertEquals(2 * (int) main.getResources().getDimension(R.dimen.discount_item1_height), grid.getLayoutParams().height);
		// The view is built straight from the adapter for position 2, the third offer.
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("卡罗拉 2015款 1.6L 手动GL", text(cell, R.id.discount_nor_text1));
		assertEquals("原价: 10.78万元 现价: 6.50万元", text(cell, R.id.discount_nor_text2));
		// Position 2 and id 2 go to the item click, which starts the detail with the offer's
		// title, its id "3" and isspecial set.
		grid.performItemClick(cell, 2, 2);
		Intent detail = AppHost.waitForStart(main);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("卡罗拉 2015款 1.6L 手动GL", detail.getStringExtra("title"));
		assertEquals("3", detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("isspecial", false));
	}

	@Test
	public void searchOpensWhileTheSpecialsFailed() throws Exception {
		// A null answer to the next offer request makes the tab show its retry text.
		server.answerNext("special/indexdata", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second tab holds the special offers.
		main.findViewById(R.id.main_tab2_container).performClick();
		AppHost.until(() -> shown(main, "加载失败，点击重试") != null);
		main.findViewById(R.id.search_edit_btn).performClick();
		Intent search = AppHost.waitForStart(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
	}
}
