/*
 * Tests the gift catalogue on MainActivity's default tab and the FindListActivity of one category:
 * what is shown, which Intents taps start, the name filter on the car-service list, and loading
 * after an offline start. openFind builds a new MainActivity and stores it in main, from which
 * openCategory and the taps start their activities.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static com.taldaza.autocar.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.ConvertActivity;
import com.taldaza.autocar.ui.FindListActivity;
import com.taldaza.autocar.ui.MainActivity;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 6: the gift catalogue ("发现" tab) and the gift list of one category. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Replaced on each openFind call; the Intents in the tests are read from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.start();
	}

	/** Opens the app on its default tab and waits until the text is shown. */
	private View openFind(String text) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		// shown gives null until some view on the screen displays the text, which serves as the
		// load signal.
		AppHost.until(() -> shown(root, text) != null);
		return root;
	}

	private FindListActivity openCategory(String name) throws Exception {
		tap(shown(openFind(name), name));
		// follow returns the activity that main started, which must be FindListActivity.
		return AppHost.follow(main);
	}

	@Test
	public void catalogueShowsGiftsAndCategoriesAndOpensThem() throws Exception {
		View root = openFind("精致洗车一次");
		assertEquals("发现", ((TextView) main.findViewById(R.id.title_center_text)).getText().toString());
		assertNotNull(shown(root, "车载充电器"));
		// Gift 5 exists but is not on the catalogue screen.
		assertNull(shown(root, "高清行车记录仪"));
		tap(shown(root, "精致洗车一次"));
		Intent next = AppHost.waitForStart(main);
		assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());
		// A gift cell passes its id as gift_id, here "1".
		assertEquals("1", next.getStringExtra("gift_id"));
		tap(shown(root, "精品礼品"));
		next = AppHost.waitForStart(main);
		assertEquals(FindListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("精品礼品", next.getStringExtra("title"));
		// A category cell passes its title and id, here "70".
		assertEquals("70", next.getStringExtra("id"));
	}

	@Test
	public void categoryListShowsItsGiftsAndOpensOne() throws Exception {
		FindListActivity list = openCategory("酒店住宿");
		View root = list.getWindow().getDecorView();
		AppHost.until(() -> shown(root, "商务酒店一晚") != null);
		assertEquals("酒店住宿", ((TextView) list.findViewById(R.id.title_center_text)).getText().toString());
		assertEquals(1, ((ListView) list.findViewById(R.id.find_list_listview)).getCount());
		// The hotel category has no search field.
		assertEquals(false, list.findViewById(R.id.find_list_eidt).isShown());
		tap(shown(root, "商务酒店一晚"));
		Intent next = AppHost.waitForStart(list);
		assertEquals(ConvertActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("商务酒店一晚", next.getStringExtra("title"));
		assertEquals("3", next.getStringExtra("gift_id"));
	}

	@Test
	public void carServiceListFiltersByName() throws Exception {
		FindListActivity list = openCategory("汽车服务");
		View root = list.getWindow().getDecorView();
		AppHost.until(() -> shown(root, "四轮定位") != null);
		ListView rows = list.findViewById(R.id.find_list_listview);
		EditText search = list.findViewById(R.id.find_list_eidt);
		assertEquals(2, rows.getCount());
		// Each edit is followed by a short idle so the filter can run before the count is read.
		search.setText("洗车");
		AppHost.idle(100);
		// Only 精致洗车一次 matches "洗车", out of 2 rows.
		assertEquals(1, rows.getCount());
		assertNotNull(shown(root, "精致洗车一次"));
		search.setText("保养");
		AppHost.idle(100);
		// With no match, the list is hidden and the empty text shows in its place.
		assertEquals(false, rows.isShown());
		assertEquals(true, list.findViewById(R.id.find_list_text).isShown());
		search.setText("");
		AppHost.idle(100);
		assertEquals(true, rows.isShown());
		// Clearing the field brings back both rows.
		assertEquals(2, rows.getCount());
	}

	@Test
	public void catalogueRetriesWhenOfflineAndThenLoadsFromTheCache() throws Exception {
		// Starting and then stopping the server makes the first catalogue request fail.
		AppHost.start().stop();
		View root = openFind("加载失败，点击重试");
		BackendServer server = AppHost.start();
		// With a new server up, the retry loads the catalogue.
		shown(root, "加载失败，点击重试").performClick();
		AppHost.until(() -> shown(root, "精致洗车一次") != null);
		server.stop();
		// With the server stopped again, a new MainActivity still shows the gift, so it comes from
		// data kept from the earlier load.
		openFind("精致洗车一次");
	}
}
