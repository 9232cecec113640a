/*
 * Covers the picture gallery and the full-screen viewer against the AppHost backend.
 * openSeriesGallery opens a series detail from a bare host activity, waits for its four overview
 * rows and clicks the first one, then returns the gallery intent that the detail starts. grid
 * waits for a given cell count, and tapCell opens the viewer for one cell. The viewer's counter
 * shows position over total, and moving to the end of the loaded pictures loads the next page,
 * which the gallery then shows. PictureListActivity.pictureResult is static, so the test that
 * needs a viewer without gallery data clears it first.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.ConvertActivity;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.PictureDetailActivity;
import com.taldaza.autocar.ui.PictureListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the picture gallery opened from the detail header, and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	/**
	 * Plain activity that serves as the starting context for the screens under test.
	 */
	private Activity host;

	@Before
	public void setUp() {
		AppHost.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Intent openSeriesGallery() throws Exception {
		DetailActivity.start(host, "朗逸", "11", false);
		DetailActivity detail = AppHost.follow(host);
		ListView overview = detail.findViewById(R.id.overview_listview);
		// The overview list fills once data arrives; the series answer gives four rows, and row 0
		// opens the gallery.
		AppHost.until(() -> overview.getAdapter().getCount() == 4);
		overview.getAdapter().getView(0, null, overview).performClick();
		return AppHost.waitForStart(detail);
	}

	private static GridView grid(Activity gallery, int count) throws InterruptedException {
		GridView grid = gallery.findViewById(R.id.picture_gridview);
		// The adapter can still be null before the first page arrives, so it is checked before the
		// count. The first page holds 30 cells and the grid holds 35 after the next page.
		AppHost.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	private static PictureDetailActivity tapCell(Activity gallery, GridView grid, int position) throws Exception {
		// Builds a fresh cell view from the adapter and clicks it; the viewer is then the activity
		// the gallery starts.
		grid.getAdapter().getView(position, null, grid).performClick();
		return AppHost.follow(gallery);
	}

	@Test
	public void viewerCountsAndLoadsTheNextPageWhichTheGalleryThenShows() throws Exception {
		// The gallery is built through a controller rather than launched, so the test can pause
		// and resume it later.
		ActivityController<PictureListActivity> controller = Robolectric.buildActivity(PictureListActivity.class, openSeriesGallery()).setup();
		PictureListActivity gallery = controller.get();
		assertEquals("朗逸", text(gallery, R.id.title_center_text));
		GridView grid = grid(gallery, 30);
		PictureDetailActivity viewer = tapCell(gallery, grid, 28);
		assertEquals("朗逸", text(viewer, R.id.title_center_text));
		// Cell 28 is the 29th picture. The total of 35 already counts pictures that are not loaded
		// yet, while the grid holds 30.
		assertEquals("29/35", text(viewer, R.id.picture_bottom_text));
		ViewPager pager = viewer.findViewById(R.id.picture_detail_pager);
		// Moving to index 29, the last loaded picture, makes the viewer fetch the next page, so
		// the pager grows to 35.
		pager.setCurrentItem(29);
		assertEquals("30/35", text(viewer, R.id.picture_bottom_text));
		AppHost.until(() -> pager.getAdapter().getCount() == 35);
		pager.setCurrentItem(34);
		assertEquals("35/35", text(viewer, R.id.picture_bottom_text));
		viewer.findViewById(R.id.title_left_container).performClick();
		assertTrue(viewer.isFinishing());
		// The gallery is paused and resumed before the test checks that its grid shows the 35
		// pictures the viewer loaded.
		controller.pause().resume();
		assertEquals(35, grid.getAdapter().getCount());
	}

	@Test
	public void galleryLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
		PictureListActivity gallery = AppHost.launch(openSeriesGallery());
		GridView grid = grid(gallery, 30);
		grid.setSelection(29);
		AppHost.idle(100);
		// The selection moves to the last of the 30 cells, and the short idle lets it apply.
		// Reporting an idle scroll state then triggers the load of the next page.
		gallery.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		grid(gallery, 35);
	}

	@Test
	public void viewerOpenedWithoutTheGalleryLoadsTheFirstPage() throws Exception {
		// With the static gallery data cleared, the viewer has to fetch the first page itself,
		// which holds 3 pictures.
		PictureListActivity.pictureResult = null;
		PictureDetailActivity.startFind(host, "1", 0, true);
		PictureDetailActivity viewer = AppHost.follow(host);
		ViewPager pager = viewer.findViewById(R.id.picture_detail_pager);
		AppHost.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals("1/3", text(viewer, R.id.picture_bottom_text));
	}

	@Test
	public void giftViewerOpensOnItsFirstPageAndTheNextGalleryShowsOnlyItsOwnPictures() throws Exception {
		ConvertActivity.start(host, "精致洗车一次", "1");
		ConvertActivity convert = AppHost.follow(host);
		TextView count = convert.findViewById(R.id.convert_prev_img_text);
		// The picture count text is set only after the gift data loads; clicking it opens the
		// viewer on the gift's pictures.
		AppHost.until(() -> "3张图片".equals(count.getText().toString()));
		count.performClick();
		PictureDetailActivity giftViewer = AppHost.follow(convert);
		ViewPager pager = giftViewer.findViewById(R.id.picture_detail_pager);
		AppHost.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals("1/3", text(giftViewer, R.id.picture_bottom_text));
		giftViewer.findViewById(R.id.title_left_container).performClick();

		// The later series gallery must not reuse the gift's pictures. It shows 4 cells, and cell
		// 3 reads 4/4 rather than a count taken from the gift's 3.
		DetailActivity.start(host, "朗逸 2016款 1.6L 自动舒适版", "1", true);
		DetailActivity detail = AppHost.follow(host);
		// The header gets its click listener only after the detail data arrives, so the test waits
		// for the listener before clicking.
		AppHost.until(() -> detail.findViewById(R.id.ov_item_headc).hasOnClickListeners());
		detail.findViewById(R.id.ov_item_headc).performClick();
		PictureListActivity gallery = AppHost.follow(detail);
		// The gallery title drops the series name and year from the full title, so 朗逸 2016款 1.6L
		// 自动舒适版 becomes 1.6L 自动舒适版.
		assertEquals("1.6L 自动舒适版", text(gallery, R.id.title_center_text));
		PictureDetailActivity viewer = tapCell(gallery, grid(gallery, 4), 3);
		assertEquals("4/4", text(viewer, R.id.picture_bottom_text));
	}
}
