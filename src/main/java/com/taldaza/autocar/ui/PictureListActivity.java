/*
 * Shows a grid of gallery thumbnails loaded 30 to a page and keeps the loaded pages in the static
 * pictureResult, which PictureDetailActivity reads and extends. onCreate picks the gallery kind
 * and id from the extras. initView shows a loading state and requests page 1. onSuccess either
 * replaces pictureResult with page 1 or appends a later page to it, then refreshes PictureAdapter.
 * Stopping a scroll on the last cell shows the bottom bar and requests the next page; the reply
 * handlers undo that scroll and hide the bar again. onDestroy empties and drops the shared result.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.NewsItem;
import com.taldaza.autocar.model.PictureListData;
import com.taldaza.autocar.service.Dimensions;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

public class PictureListActivity extends BaseTitleActivity implements AbsListView.OnScrollListener,ApiCallback{

	/**
	 * Static so that the detail screen can work on the same item list. It is null until the first
	 * good reply and null again after onDestroy.
	 */
	public static PictureListData pictureResult;
	
	public String title;
	
	public String targetId;
	
	private RelativeLayout container ;
	private GridView gridView;
	private ViewGroup bottomBar;
	
	private StateView pageLoader;
	
	private PictureAdapter adapter;
	
	boolean isSpecial = false;
	boolean isFind = false;
	/**
	 * currentPage is the last page merged in; totalPages is taken from each successful reply.
	 */
	private int currentPage = 1,totalPages = 1;
	
	private boolean loading = false;
	
	/**
	 * Puts isspecial false explicitly, because onCreate treats a missing extra as true.
	 */
	public static final void startByClassId(Context context, String title, String classId) {
		Intent i = new Intent(context, PictureListActivity.class);
		i.putExtra("title", title);
		i.putExtra("classid", classId);
		i.putExtra("isspecial", false);
		context.startActivity(i);
	}
	
	public static final void startBySid(Context context, String title, String sid,boolean isSpecial) {
		Intent i = new Intent(context, PictureListActivity.class);
		i.putExtra("title", title);
		i.putExtra("sid", sid);
		i.putExtra("isspecial", isSpecial);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent i = getIntent();
		title = i.getStringExtra("title");
		isFind = i.getBooleanExtra("isfind", false);
		// A missing isspecial extra counts as special. Neither starter above sets isfind, so the
		// gift branch needs isfind and giftid from another caller.
		isSpecial = i.getBooleanExtra("isspecial",true);
		if(TextUtils.isEmpty(title)){
			title = "图片";
		}
		
		if(isFind){
			targetId = i.getStringExtra("giftid");
		}else if(isSpecial){
			targetId = i.getStringExtra("sid");
		}else{
			targetId = i.getStringExtra("classid");
		}
		
		initView();
	}

	private void initView() {
		setContentView(R.layout.picture_list_layout);
		
		titleCenterText.setText(title);
		container = findViewById(clientLayout, R.id.picture_layout_container);
		gridView = findViewById(clientLayout, R.id.picture_gridview);
		gridView.setOnScrollListener(this);
		bottomBar = findViewById(clientLayout, R.id.picture_bottom_c);
		bottomBar.setVisibility(View.GONE);
		
		pageLoader = new StateView(this, gridView, container);
		pageLoader.setReloadListener(new ReloadListener());
		// The StateView covers the grid until page 1 replies with content, an empty state or an
		// error.
		pageLoader.showLoading();
		
		loadPage(currentPage);
	}
	
	/**
	 * loading is set here rather than at the call sites, so onScrollStateChanged cannot start a
	 * second request before a reply clears it. The same number goes to setRequestCode and execute,
	 * and onSuccess accepts only 8, 21 or 30. The tag carries the page number back.
	 */
	private void loadPage(int page){
		loading = true;
		String url;
		ApiRequest request;
		if(isFind){
			url = String.format("http://api.vehicles.example/app/api/?c=gift&a=imageList&gift_id=%s&page=%s&limit=%s", targetId,page,30);
			request = new ApiRequest(this, this);
			request.setRequestCode(30);
			request.setTag(page);
			request.execute(this, url, 30,"find_image_list_"+page+"_"+targetId);
		}else if(isSpecial){
			url = String.format("http://api.vehicles.example/app/api/?c=special&a=imageList&s_id=%s", targetId)+"&page="+page;
			url += "&limit=30";
			request = new ApiRequest(this, this);
			request.setRequestCode(21);
			request.setTag(page);
			request.execute(this, url, 21,"image_list_special_"+page+"_"+targetId);
		}else{
			url = String.format("http://api.vehicles.example/app/api/?c=carhome&a=ImageList&classid=%s&page=%s&limit=%s", targetId,page,30);
			request = new ApiRequest(this, this);
			request.setRequestCode(8);
			request.setTag(page);
			request.execute(this, url, 8,"image_list_"+page+"_"+targetId);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The detail screen may have appended pages and written its page number into
		// pictureResult. Adopting that number here keeps scroll paging from requesting those pages
		// again. Notifying the adapter, which holds the same object, shows the added pictures.
		if(pictureResult != null){
			currentPage = pictureResult.currentPage;
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared items, so a detail screen opened later starts from a new, empty result.
		if(pictureResult != null){
			pictureResult.items.clear();
			pictureResult = null;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRightClick() {
		
	}

	@Override
	public void onLeftClick() {
		finish();
	}
	
	/**
	 * Retries currentPage. The error state with its reload appears only when page 1 fails.
	 */
	private class ReloadListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			pageLoader.showLoading();
			loadPage(currentPage);
		}
		
	}
	
	/**
	 * Reads items from the PictureListData given to setData; getCount is 0 until then.
	 */
	public class PictureAdapter extends BaseAdapter {
		final PictureListActivity activity = PictureListActivity.this;

		Context context;
		public PictureAdapter(Context context) {
			this.context = context;
		}
		
		private PictureListData result;
		
		public void setData(PictureListData result){
			this.result = result;
		}
		
		@Override
		public int getCount() {
			return result != null ? result.items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Cells are inflated once and reused by the grid. The image and click listener are
				// set again on every call, so a recycled cell never keeps an old picture or
				// position.
				convertView = View.inflate(context, R.layout.picture_list_item, null);
			}
			NewsItem newsItem = result.items.get(position);
			DynamicHeightImageView imageView = findViewById(convertView,R.id.picture_tiem_img);
			imageView.setHeightRatio(0.67);
			String loadUrl;
			if(isSpecial){
				loadUrl = newsItem.img640;
			}else{
				// Special items always use img640; otherwise screens wider than 720 px get
				// img640 and smaller ones img340.
				loadUrl =Dimensions.INSTANCE.width > 720 ? newsItem.img640 :newsItem.img340;
			}
			// Glide ties the load to this activity's lifecycle, and ALL keeps downloaded and
			// transformed images on disk.
			Glide.with(PictureListActivity.this).load(loadUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
			convertView.setOnClickListener(new PictureClickListener(this, position));
			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only once scrolling stops, and only when pages remain, the last cell
		// is on screen and no request is in flight. The grid is scrolled by one title height while
		// the bottom bar is shown, and each reply path that hides the bar scrolls back by the same
		// amount.
		if (scrollState == SCROLL_STATE_IDLE) {
			if(currentPage < totalPages
					&& view.getLastVisiblePosition() == view.getCount() - 1 && !loading){
				int index = view.getChildCount() - 1;
				View lastChild = view.getChildAt(index);
				int[] location = new int[2];
				lastChild.getLocationOnScreen(location);
				
				float titleHeight = getResources().getDimension(R.dimen.title_height);
				gridView.scrollBy(0, (int) titleHeight);
				bottomBar.setVisibility(View.VISIBLE);
				loadPage(currentPage+1);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		loading = false;
		// Page 1 has nothing to show yet, so it gets the error state with reload. A later page
		// only undoes the paging scroll and bar; currentPage did not move, so the next idle stop
		// at the bottom requests that page again.
		int page = (Integer)request.getTag();
		if(page <= 1){
			pageLoader.showError();
		}else{
			if (bottomBar.getVisibility() == View.VISIBLE) {
				float titleHeight = getResources().getDimension(R.dimen.title_height);
				gridView.scrollBy(0, (int) -titleHeight);
				bottomBar.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	public void onError(ApiRequest request, int taskId) {
		loading = false;
		// Handled the same way as onFailure.
		int page = (Integer)request.getTag();
		if(page <= 1){
			pageLoader.showError();
		}else{
			if (bottomBar.getVisibility() == View.VISIBLE) {
				float titleHeight = getResources().getDimension(R.dimen.title_height);
				gridView.scrollBy(0, (int) -titleHeight);
				bottomBar.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object object, int taskId) {
		loading = false;
		if(taskId == 8 || taskId == 21 || taskId == 30){
			int page = (Integer)request.getTag();
			if (object instanceof PictureListData) {
				PictureListData result = (PictureListData) object;
				if (result.code == 0 && result.items.size() > 0) {
					// totalPages is refreshed on every good reply, and the scroll check stops once
					// currentPage reaches it: with totalPages 4, paging ends when page 4 arrives.
					totalPages = result.totalPages;
					currentPage = page;
					if(page <= 1){
						pageLoader.showContent();
					}
					// Page 1 replaces the shared result and drops anything older; later pages
					// append to it.
					if(pictureResult == null || page <= 1){
						pictureResult = result;
					}else{
						pictureResult.items.addAll(result.items);
					}
					pictureResult.currentPage = page;
					// The adapter is created on the first good reply. After that it is pointed at
					// pictureResult again, because a page-1 reply may have put a new object there.
					if (adapter == null) {
						adapter = new PictureAdapter(PictureListActivity.this);
						adapter.setData(pictureResult);
						gridView.setAdapter(adapter);
					} else {
						adapter.setData(pictureResult);
						adapter.notifyDataSetChanged();
					}
					
					if (bottomBar.getVisibility() == View.VISIBLE) {
						float titleHeight = getResources().getDimension(R.dimen.title_height);
						gridView.scrollBy(0, (int) -titleHeight);
						bottomBar.setVisibility(View.GONE);
					} 
					return;
				}
			}

			// Reached on a reply that is not PictureListData, has a nonzero code or has no items.
			// Page 1 shows the empty state; later pages only undo the paging scroll and bar.
			if(page <= 1){
				pageLoader.showEmpty();
			}else{
				if (bottomBar.getVisibility() == View.VISIBLE) {
					float titleHeight = getResources().getDimension(R.dimen.title_height);
					gridView.scrollBy(0, (int) -titleHeight);
					bottomBar.setVisibility(View.GONE);
				} 
			}
		}
		
	}
	
}
