/*
 * Shows the pictures of one gallery full-screen in a swipeable pager with an "n/total" counter. It
 * shares its list with the grid screen through PictureListActivity.pictureResult. onCreate reads
 * the extras and the shared totals. initView then either builds the pager over the items already
 * loaded or requests a page first. As the user swipes, onPageSelected updates the counter, resets
 * zoom on the page left behind and asks loadPage for the next page of 30; onSuccess appends those
 * results to the shared list and refreshes the adapter. The loading flag keeps one paging request
 * in flight, and finishing drops a reply that arrives after exit.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.PictureListData;
import com.taldaza.autocar.ui.view.picture.NewsPagerView;
import com.taldaza.autocar.ui.view.picture.NewsPagerAdapter;
import com.taldaza.autocar.ui.view.picture.PhotoPageView;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

public class PictureDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,ApiCallback{

	public String title;
	public String classId;
	private View rootView;
	private TextView titleText;
	private TextView bottomText;
	private ViewGroup leftContainer;
	private NewsPagerView pagerView;
	private NewsPagerAdapter pagerAdapter;
	/**
	 * currentPage is the last page number appended to the shared list, and totalCount is the
	 * counter's denominator.
	 */
	private int currentIndex, previousIndex, currentPage,totalPages,totalCount;
	private boolean isSpecial;
	private boolean isFind = false;
	private boolean finishing = false;
	
	private boolean loading = false;
	
	/**
	 * Opens the pager for a gift gallery. It puts no title, so onCreate turns the missing title
	 * into an empty string.
	 */
	public static final void startFind(Context context,String giftId,int position,boolean isFind){
		Intent i = new Intent(context, PictureDetailActivity.class);
		i.putExtra("classid", giftId);
		i.putExtra("position", position);
		i.putExtra("isfind", isFind);
		context.startActivity(i);
	}
	
	/**
	 * Opens the pager for a special gallery; the isspecial extra selects the special request in
	 * loadPage.
	 */
	public static final void startSpecial(Context context,String title,String sid,int position,boolean isSpecial) {
		Intent i = new Intent(context, PictureDetailActivity.class);
		i.putExtra("title", title);
		i.putExtra("classid", sid);
		i.putExtra("position", position);
		i.putExtra("isspecial", isSpecial);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		isFind = i.getBooleanExtra("isfind", false);
		isSpecial = i.getBooleanExtra("isspecial", false);
		title = i.getStringExtra("title");
		classId = i.getStringExtra("classid");
		// The tapped grid index, which defaults to 0 when the extra is absent.
		currentIndex = i.getIntExtra("position", 0);
		if(TextUtils.isEmpty(title)){
			title = "";
		}
		// Counts and page position come from the list screen's shared result, so the counter and
		// paging carry on where the grid left off. Without one, an empty result is started.
		if (PictureListActivity.pictureResult == null) PictureListActivity.pictureResult = new PictureListData();
		totalCount = PictureListActivity.pictureResult.total;
		currentPage = PictureListActivity.pictureResult.currentPage;
		totalPages = PictureListActivity.pictureResult.totalPages;
		initView();
	}

	@SuppressWarnings("rawtypes")
	private void initView() {
		rootView = View.inflate(this, R.layout.picture_detail_layout, null);
		setContentView(rootView);
		
		titleText = findViewById(rootView, R.id.title_center_text);
		leftContainer = findViewById(rootView, R.id.title_left_container);
		bottomText = findViewById(rootView, R.id.picture_bottom_text);
		pagerView = findViewById(rootView, R.id.picture_detail_pager);
		
		titleText.setText(title);
		leftContainer.setOnClickListener(this);
		
		// With items already loaded the pager opens on the tapped position; otherwise it fetches
		// the page after currentPage and builds the pager in onSuccess.
		if(PictureListActivity.pictureResult != null && PictureListActivity.pictureResult.items != null && PictureListActivity.pictureResult.items.size() > 0){
			
			// The adapter wraps the shared list itself, so items appended in onSuccess appear
			// after notifyDataSetChanged.
			pagerAdapter = new NewsPagerAdapter(this,PictureListActivity.pictureResult.items);
			// Keeps two pages alive on each side, so neighbouring photos are built before a swipe
			// reaches them.
			pagerView.setOffscreenPageLimit(2);
			pagerView.setAdapter(pagerAdapter);
			pagerView.setOnPageChangeListener(this);
			
			showPage(currentIndex);
		}else{
			loadPage(currentPage + 1);
		}
	}
	
	/**
	 * Moves the pager to index with animation and refreshes the counter. initView and onSuccess
	 * both call it to land on the tapped picture.
	 */
	public void showPage(int index) {
		this.currentIndex = index;
		pagerView.setCurrentItem(index, true);
		updateCounter();
	}
	private void updateCounter() {
		// The index is zero-based, so the first of 120 pictures reads "1/120".
		String text = (currentIndex+1) + "/" + totalCount;
		bottomText.setText(text);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn;
		// Back goes through exit, so finishing is set before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_container:
			exit();
			break;
		default:
			break;
		}
	}

	public void exit() {
		// Tells onSuccess to drop the next response, which arrives after the screen is
		// closing.
		finishing = true;
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// previousIndex keeps the page just left, so its zoom can be reset below.
		previousIndex = currentIndex;
		currentIndex = position;
		showPage(currentIndex);
		// The old page view is looked up by its old position; when nothing is stored there, no
		// reset happens.
		PhotoPageView oldPageView = (PhotoPageView) pagerAdapter.pageViews.get(previousIndex);
		if (oldPageView != null) {
			oldPageView.resetZoom();
		}
		
		// load more
		if(!loading){
			// nextPage is the 1-based page that holds currentIndex: index 45 gives 45/30+1 = 2.
			// With currentPage 2 and more pages on the server, indexes from 30 upward start a load
			// of page 3, while indexes 0 to 29 give nextPage 1 and start none. The page limit is
			// read from the shared result, not from totalPages.
			int nextPage = (currentIndex / 30) + 1;
			if(currentPage <= nextPage && currentPage < PictureListActivity.pictureResult.totalPages){
				loading = true;
				loadPage(currentPage + 1);
			}
		}
	}
	
	/**
	 * The limit of 30 must match the divisor in onPageSelected. The tag carries the page number
	 * that onSuccess reads back.
	 */
	private void loadPage(int page){
		// The three branches differ only in endpoint, request code (30, 21 or 8) and the key
		// string passed to execute. The callbacks here never look at the code.
		if(isFind){
			String url = String.format("http://api.vehicles.example/app/api/?c=gift&a=imageList&gift_id=%s&page=%s&limit=%s", classId,page,30);
			ApiRequest request = new ApiRequest(this, this);
			request.setRequestCode(30);
			request.setTag(page);
			request.execute(this, url, 30,"find_image_list_"+page+"_"+classId);
		}else if(isSpecial){
			String url = String.format("http://api.vehicles.example/app/api/?c=special&a=imageList&s_id=%s", classId)+"&page="+page;
			url += "&limit=30";
			ApiRequest request = new ApiRequest(this, this);
			request.setRequestCode(21);
			request.setTag(page);
			request.execute(this, url, 21,"image_list_special_"+classId);
		}else{
			String url = String.format("http://api.vehicles.example/app/api/?c=carhome&a=ImageList&classid=%s&page=%s&limit=%s", classId,page,30);
			ApiRequest request = new ApiRequest(this, this);
			request.setRequestCode(8);
			request.setTag(page);
			request.execute(this, url, 8,"image_list_"+page+"_"+classId);
		}
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// Clearing loading lets the next page selection retry the same page, because currentPage
		// did not advance.
		loading = false;
	}

	@Override
	public void onError(ApiRequest request, int taskId) {
		loading = false;
	}

	@Override
	public void onSuccess(ApiRequest request, Object object, int taskId) {
		if(finishing){
			finishing = false;
			return;
		}
		loading = false;
		if (object instanceof PictureListData) {
			PictureListData result = (PictureListData) object;
			if (result.code == 0) {
				// An empty page changes nothing and leaves currentPage where it was.
				if (result.items.size() > 0) {
					// The tag set in loadPage tells which page this was. It is written back so
					// that the grid's onResume continues paging from here.
					currentPage = (Integer)request.getTag();
					PictureListActivity.pictureResult.currentPage = currentPage;
					// A result started here takes its counts from the first page.
					if (totalCount == 0) {
						totalCount = PictureListActivity.pictureResult.total = result.total;
						PictureListActivity.pictureResult.totalPages = result.totalPages;
					}
					PictureListActivity.pictureResult.items.addAll(result.items);
					// pagerAdapter is null only when initView found no items and fetched a page
					// first.
					if (pagerAdapter == null) {
						pagerAdapter = new NewsPagerAdapter(this,PictureListActivity.pictureResult.items);
						pagerView.setOffscreenPageLimit(2);
						pagerView.setAdapter(pagerAdapter);
						pagerView.setOnPageChangeListener(this);
						
						showPage(currentIndex);
					} else {
						pagerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
}
