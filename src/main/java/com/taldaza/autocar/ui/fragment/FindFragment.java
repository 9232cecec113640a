/*
 * Loads the gift home data with request code 26 and shows it as two grids: one for the gifts and
 * one for the sub items. Each grid is sized to its row count, and each section is hidden when its
 * list is empty. gridHelper switches the whole list container between loading, content, empty and
 * error views, and its retry repeats the request. Gift cells open the convert screen through their
 * own click listeners. Sub-item cells carry their FindSubItem in the view tag, which onItemClick
 * uses to open the matching list screen. Adapters are created on the first bind and refreshed in
 * place afterwards.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.FindResult;
import com.taldaza.autocar.model.FindResult.FindSubItem;
import com.taldaza.autocar.model.GiftItem;
import com.taldaza.autocar.service.Dimensions;
import com.taldaza.autocar.service.NetworkUtils;
import com.taldaza.autocar.ui.FindListActivity;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class FindFragment extends LazyLoadFragment implements OnClickListener,AdapterView.OnItemClickListener,ApiCallback{
	private View rootView;
	Context context;
	
	private StateView gridHelper;
	private RelativeLayout clientContainer;
	private ViewGroup listContainer;
	private TextView brandTitle,subTitle;
	private GridView brandGrid,subGrid;
	private FindBrandAdapter brandAdapter;
	private FindSubAdapter subAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		rootView = View.inflate(context, R.layout.find_layout, null);
		
		clientContainer = findView(rootView, R.id.find_client_c);
		listContainer = findView(rootView, R.id.find_client_container);
		
		TextView titleCent = findView(rootView, R.id.title_center_text);
		titleCent.setText("发现");
		
		ViewGroup leftContainer = findView(rootView, R.id.title_left_container);
		// INVISIBLE hides the left title area but, unlike GONE, keeps its space in the layout.
		leftContainer.setVisibility(View.INVISIBLE);
		
		brandTitle = findView(listContainer, R.id.discount_title_brand);
		 
		
		brandGrid = findView(listContainer, R.id.discount_gridview_brand);
		brandGrid.setOnItemClickListener(this);
		// Adapters start as null, so the first bindFindData creates them and later calls only
		// refresh them.
		brandAdapter = null;
		
		subTitle = findView(listContainer, R.id.discount_sub_brand);

		subGrid = findView(listContainer, R.id.discount_gridview_sub);
		subGrid.setOnItemClickListener(this);
		subAdapter = null;
		
		// The StateView covers listContainer, so both grids and both titles are replaced together
		// by the state views.
		gridHelper = new StateView(context, listContainer, clientContainer);
		gridHelper.setOnRetryListener(new RefreshClickListener());
		gridHelper.showLoading();
		
		requestFindData();
		return rootView;
	}
	/**
	 * In each section, a non-empty list shows the title and grid and resizes the grid; an empty
	 * list hides both with GONE, so they take no space.
	 */
	private void bindFindData(FindResult findResult){
		int brandCount = findResult.gifts.size();
		if(brandCount > 0){
			brandTitle.setVisibility(View.VISIBLE);
			brandGrid.setVisibility(View.VISIBLE);
			setGridHeight(brandGrid, brandCount);
			if(brandAdapter==null){
				brandAdapter = new FindBrandAdapter(context);
				brandAdapter.setData(findResult);
				brandGrid.setAdapter(brandAdapter);
				}
			else{
					brandAdapter.setData(findResult);
					brandAdapter.notifyDataSetChanged();
				}
		}
		else{
			brandTitle.setVisibility(View.GONE);
			brandGrid.setVisibility(View.GONE);
		}
			
		int subCount = findResult.subItems.size();
		if(subCount>0){
			subTitle.setVisibility(View.VISIBLE);
			subGrid.setVisibility(View.VISIBLE);
			setGridHeight(subGrid, subCount);
			if(subAdapter==null){
				subAdapter = new FindSubAdapter(context);
				subAdapter.setData(findResult);
				subGrid.setAdapter(subAdapter);
				}
			else{
					subAdapter.setData(findResult);
					subAdapter.notifyDataSetChanged();
				}
		}
		else{
			subTitle.setVisibility(View.GONE);
			subGrid.setVisibility(View.GONE);
		}
	}
	private void requestFindData(){
		String url = "http://api.example/app/api/?c=gift&a=IndexData";
		ApiRequest request = new ApiRequest(context, this);
		int reqType = 26;
		request.setRequestCode(reqType);
		// onSuccess checks for code 26; the other arguments pass unchanged to requestWithOptions.
		request.requestWithOptions(context,url, reqType, "find_home", 0,true);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void loadData() {
		
	}
	
	/**
	 * Returns the height of one text line at the given size: descent minus top (top is negative
	 * above the baseline), rounded up, plus 2 pixels; for top -30.2 and descent 7.9, this gives
	 * ceil(38.1) + 2 = 41.
	 */
	public int measureTextHeight(float textsize){
		Paint paint = new Paint();
		paint.setTextSize(textsize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();  
		return (int) Math.ceil(fontMetrics.descent-fontMetrics.top)+2;
	}
	
	
	/**
	 * Estimates the height of a grid two items wide. An item's width is half of what is left after
	 * removing 19 one-dip paddings from the screen width. Its height is 0.7 of that width, plus
	 * one text line, plus two paddings.
	 */
	public void setGridHeight(GridView gridview,int count){
		float itemPadding = NetworkUtils.dipToPx(context, 1);
		float itemW = (Dimensions.INSTANCE.width-19*itemPadding)*1.0f/2;
		float itemH = itemW*0.7f;
		int textHeight = measureTextHeight(getResources().getDimension(R.dimen.custom_view_textsize));
		itemH +=textHeight;
		itemH+=itemPadding*2;
		
		int line = 0;
		int i = 0;
		float h = 0;
		// Counts rows as count divided by two, rounded up; for count 3, i takes 0 and 2, so line
		// is 2 and h holds two item heights.
		while(i < count){
			line++;
			h +=itemH;
			i+=2;
		}
		
		float hPadding =0;
		// A single row has no gap, and each further row adds five paddings.
		if(line > 0)
			hPadding = (line - 1) *itemPadding*5;
		
		// A fixed ten paddings are added on top of the rows and gaps, so for count 3 the total is
		// two item heights plus 5 + 10 paddings.
		h=h+hPadding+itemPadding*5*2;
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		params.height = (int)h;
		gridview.setLayoutParams(params);
	}

	/**
	 * Adapter for the gift grid, counting data.gifts; it uses the same item layout and 0.7 image
	 * ratio as the sub-item grid.
	 */
	public class FindBrandAdapter extends BaseAdapter{
		private FindResult data;
		private Context context;
		
		public FindBrandAdapter(Context c) {
			context = c;
		}
		public void setData(FindResult data){
			this.data = data;
		}
		@Override
		public int getCount() {
			return data!=null?data.gifts.size():0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(context, R.layout.find_list_item, null);
			}
			GiftItem item = data.gifts.get(position);
			DynamicHeightImageView imgPrev = findView(convertView, R.id.find_item_img);
			// The same 0.7f image ratio as in setGridHeight.
			imgPrev.setHeightRatio(0.7f);
			
			TextView text = findView(convertView, R.id.find_item_text);
			text.setText(item.name);
			Glide.with(getActivity()).load(item.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPrev);
			
			// Gift cells get their own listener and no tag, so onItemClick's tag check skips them.
			convertView.setOnClickListener(new FindItemClickListener(FindFragment.this, item));
			return convertView;
		}
		
		
	}
	
	/**
	 * Adapter for the sub-item grid, counting data.subItems.
	 */
	public class FindSubAdapter extends BaseAdapter{
		private FindResult data;
		private Context context;
		
		public FindSubAdapter(Context c) {
			context = c;
		}
		public void setData(FindResult data){
			this.data = data;
		}
		@Override
		public int getCount() {
			return data!=null?data.subItems.size():0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(context, R.layout.find_list_item, null);
			}
			FindSubItem item = data.subItems.get(position);
			DynamicHeightImageView imgPrev = findView(convertView, R.id.find_item_img);
			imgPrev.setHeightRatio(0.7f);
			
			TextView text = findView(convertView, R.id.find_item_text);
			text.setText(item.title);
			Glide.with(getActivity()).load(item.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPrev);
			// getItem returns null, so this tag is how onItemClick gets the sub item.
			convertView.setTag(item);
			return convertView;
		}
		
		
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		
		default:
			break;
		}
	}
	/**
	 * Retry for the whole list: it shows the loading view and repeats the code-26 request.
	 */
	private class RefreshClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			gridHelper.showLoading();//转换到loading界面
			requestFindData();
		}
		
	}
	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// Any failure shows the error view without checking the code, since this fragment sends
		// only code 26.
		gridHelper.showError();
	}

	@Override
	public void onError(ApiRequest request, int type) {
		gridHelper.showError();
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int requestType) {
		// A FindResult with code 0 shows the content view and then binds; any other code shows the
		// empty view, and a reply of another type shows the error view.
		if(requestType == 26){
			if(result instanceof FindResult){
				FindResult findResult = (FindResult)result;
				if(findResult != null && findResult.code == 0){
					gridHelper.showContent();
					bindFindData(findResult);
				}
				else
					gridHelper.showEmpty();
			}
			else{
				gridHelper.showError();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In this fragment only FindSubAdapter sets a view tag, so a non-null tag is a
		// FindSubItem.
		if(view.getTag() != null){
			FindSubItem item = (FindSubItem)view.getTag();
			FindListActivity.start(context, item.title, item.id);
		}
			
	}
}
