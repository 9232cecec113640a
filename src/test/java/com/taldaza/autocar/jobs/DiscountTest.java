package com.taldaza.autocar.jobs;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the special offers tab. */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void showsTheSpecialsAndOpensTheTappedOneInDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = AppHost.openSpecials(main);
		assertEquals(2 * (int) main.getResources().getDimension(R.dimen.discount_item1_height), grid.getLayoutParams().height);
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("卡罗拉 2015款 1.6L 手动GL", text(cell, R.id.discount_nor_text1));
		assertEquals("原价: 10.78万元 现价: 6.50万元", text(cell, R.id.discount_nor_text2));
		grid.performItemClick(cell, 2, 2);
		Intent detail = AppHost.waitForStart(main);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("卡罗拉 2015款 1.6L 手动GL", detail.getStringExtra("title"));
		assertEquals("3", detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("isspecial", false));
	}
}
