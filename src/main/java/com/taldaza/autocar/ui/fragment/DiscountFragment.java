/*
 * Shows a grid of discounted car items fetched from the special IndexData endpoint and, on demand,
 * a filtered car list fetched per brand or sub key. Both requests use the fragment as their
 * ApiCallback. Request code 18 routes a reply to gridHelper and code 20 routes it to listHelper,
 * and each helper switches between loading, content, empty and error views. Grid cells carry their
 * model in the view tag, so onItemClick can pick the target screen; list rows get their own click
 * listeners. The search button passes the loaded items to the search screen.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.SpecialBrand;
import com.taldaza.autocar.model.SpecialListResult;
import com.taldaza.autocar.model.SpecialItem;
import com.taldaza.autocar.model.SpecialHomeResult;
import com.taldaza.autocar.model.CarItem;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.SearchActivity;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.util.ArrayList;

public class DiscountFragment extends LazyLoadFragment implements OnClickListener,AdapterView.OnItemClickListener,ApiCallback{
	private View rootView;
	Context context;
	private TextView searchButton;
	private GridView brandGrid;
	
	private StateView gridHelper;
	private DiscountItemAdapter gridAdapter;
	/**
	 * Last SpecialHomeResult from a code-18 success, kept for the search button; it is stored
	 * before its code is checked, so it stays set even when that code is non-zero.
	 */
	private SpecialHomeResult discountData;
	private RelativeLayout clientContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity context is kept in a package-private field that the adapters and the
		// separate click listener classes read.
		context = getActivity();
		rootView = View.inflate(context, R.layout.discount_layout, null);
		clientContainer = findView(rootView, R.id.search_client_c);
		searchButton = findView(rootView, R.id.search_edit_btn);
		searchButton.setOnClickListener(this);
		
		brandGrid = findView(rootView, R.id.discount_gridview_sub);
		brandGrid.setOnItemClickListener(this);
		
		// The StateView swaps brandGrid inside clientContainer for the loading, empty and error
		// views; its retry reissues the home request.
		gridHelper = new StateView(context, brandGrid, clientContainer);
		gridHelper.setOnRetryListener(new RefreshClickListener());
		gridHelper.showLoading();
		
		// The home request starts on every view creation, not through loadData, whose body is
		// empty.
		requestDiscountData();
		return rootView;
	}
	
	private void requestDiscountData(){
		String url = "http://api.example/app/api/?c=special&a=IndexData";
		ApiRequest request = new ApiRequest(context, this);
		int reqType = 18;
		request.setRequestCode(reqType);
		request.execute(context,url, reqType, "special_home");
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edit_btn:
			// Until a SpecialHomeResult has been stored, null is passed in place of the item list.
			SearchActivity.startSpecial(context,discountData == null ? null : discountData.items,true);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// DiscountItemAdapter tags each cell with a SpecialItem, which opens the detail screen; a
		// SpecialBrand tag leads to the car list for that brand id instead.
		Object obj = view.getTag();
		if(obj instanceof SpecialBrand){
			SpecialBrand item = (SpecialBrand)obj;
			showCarList(item.brandId, true);
		}
		else if(obj instanceof SpecialItem){
			SpecialItem item = (SpecialItem)obj;
			
			DetailActivity.start(context, item.name, item.id, true);
		}
		
		
	}

	public ListView listView;
	StateView listHelper;
	public RelativeLayout headerLayout;
	
	
	public void showCarList(String sortId,boolean isBrand){
		
		// listHelper is created only on the first call, so its retry listener keeps the sortId and
		// isBrand of that first call.
		if(listHelper == null){//未初始化，调用初始化方法
			listHelper = new StateView(context, listView, headerLayout);
			listHelper.setOnRetryListener(new FilterClickListener(this,sortId,isBrand));
		}
		
	}
	
	/**
	 * 请求车型列表
	 */
	final void requestCarList(String sortKey,boolean isBrand){
		// listHelper exists only after showCarList has run, so the loading view is skipped before
		// then.
		if(listHelper != null)
			listHelper.showLoading();
		String url ;
		String reqTag;
		// A brand key produces type brand with bid, and any other key produces type sub with
		// subid; for sortKey 12 with isBrand true, the tag is special_list_brand_12.
		if(isBrand){
		 url=String.format("http://api.example/app/api/?c=special&a=carList&type=%s", "brand");
		 url+="&bid="+sortKey;
		 	reqTag = "special_list_brand_"+sortKey;
		}
		else{
		 url = String.format("http://api.example/app/api/?c=special&a=carList&type=%s", "sub");
		 url+="&subid="+sortKey;
			reqTag = "special_list_sub_"+sortKey;
		}
		// Code 20 makes onSuccess, onError and onFailure send this reply to listHelper rather than
		// gridHelper.
		int reqType = 20;
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(reqType);
		request.execute(context,url, reqType,reqTag);
	}
	private FilterAdapter filterAdapter;
	/**
	 * 绑定车型筛选列表
	 */
	private void bindFilterList(SpecialListResult result){
		// A new adapter is created for each result and replaces the previous one on listView.
		filterAdapter = new FilterAdapter(context);
		filterAdapter.setData(result);
		listView.setAdapter(filterAdapter);
		listHelper.showContent();
	}
	
	/**
	 * Adapter for the filtered car list; getItem returns null, so rows act only through the click
	 * listener set in getView.
	 */
	public class FilterAdapter extends BaseAdapter{

		public Context context;
		public SpecialListResult data;
		
		public FilterAdapter(Context ctx) {
			context = ctx;
		}
		public void setData(SpecialListResult result){
			data = result;
		}
		
		@Override
		public int getCount() {
			return data!=null?data.cars.size():0;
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
			FilterViewHolder holder ;
			// Rows are inflated once and then recycled, and the holder kept in the tag avoids
			// repeating the findView lookups.
			if(convertView == null){
				holder = new FilterViewHolder();
				
				convertView = View.inflate(context, R.layout.filter_listview_item, null);
				
				holder.container = findView(convertView, R.id.filter_item_container);
				holder.image = findView(convertView, R.id.fileter_item_img);
				
				holder.titleText = findView(convertView, R.id.fileter_item_text1);
				holder.specialPriceText = findView(convertView,R.id.fileter_item_text2);
				holder.msrpText = findView(convertView,R.id.fileter_item_text3);
				holder.tagText = findView(convertView,R.id.fileter_item_text4);
				
				convertView.setTag(holder);
			}
			else{
				holder = (FilterViewHolder)convertView.getTag();
			}
			
			// getView runs only for positions below getCount, which is zero while data is null, so
			// data is set here.
			CarItem item = data.cars.get(position);
			//数据绑定 start
			holder.titleText.setText(item.name);
			String specialPrice ;
			// A null or empty price shows the placeholder text instead.
			if(TextUtils.isEmpty(item.price))
				specialPrice =  "特价："+"暂无";
			else
				specialPrice = "特价："+item.price;
			holder.specialPriceText.setText(specialPrice);
			holder.specialPriceText.setTextColor(getResources().getColor(R.color.color_text_blue2));
			// A null originalPrice leaves the label with an empty value.
			String msrp =  "新车价格："+(item.originalPrice==null?"":item.originalPrice);
			// setFlags replaces every paint flag with strike-through, which clears anti-aliasing,
			// so the next line turns it back on.
			holder.msrpText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.msrpText.getPaint().setAntiAlias(true);
			holder.msrpText.setText(msrp);
			holder.msrpText.setVisibility(View.VISIBLE);
			
			// A null or empty tag shows the default label.
			String tag =  TextUtils.isEmpty(item.tag) ? "新车" : item.tag;
			holder.tagText.setText(tag);
			holder.tagText.setVisibility(View.VISIBLE);
			
			
			
			Glide.with(getActivity()).load(item.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			//数据绑定 end
		
			holder.container.setOnClickListener(new DiscountItemClickListener(DiscountFragment.this, item));
			return convertView;
		}
		
		/**
		 * Caches the views of one filter row so recycled rows skip the id lookups.
		 */
		public class FilterViewHolder{
			public ViewGroup container;
			public ImageView image;
			public TextView titleText;
			public TextView specialPriceText;
			public TextView msrpText;
			public TextView tagText;
		}
		
	}
	
	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// onFailure reads the type from the request. onError compares its type against the same codes.
		if(request.getRequestCode() == 18)
			gridHelper.showError();
		else if(request.getRequestCode() == 20){
			listHelper.showError();
		}
	}

	@Override
	public void onError(ApiRequest request, int type) {
		if(type == 18)
			gridHelper.showError();
		else if(type == 20){
			listHelper.showError();
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int requestType) {
		// For code 18, only a SpecialHomeResult with code 0 reaches the grid, and the content view
		// is shown before binding; any other reply falls through to the empty view.
		if(requestType == 18){
			if(result instanceof SpecialHomeResult){
				discountData = (SpecialHomeResult)result;
				if(discountData.code == 0){
					gridHelper.showContent();
					bindDiscountData(discountData);
					return;
				}
			}
			gridHelper.showEmpty();
			
		}
		else if(requestType == 20){
			if(result instanceof SpecialListResult){
				SpecialListResult listResult = (SpecialListResult)result;
				// A non-zero server code counts as an error, while zero cars or a reply of another
				// type shows the empty view.
				if(listResult == null || listResult.code!= 0){//服务器返回数据异常
					listHelper.showError();
					return;
				}
				if(listResult.cars.size()>0){
					bindFilterList(listResult);
				}
				else{
					listHelper.showEmpty();
				}
			}
			else{
				listHelper.showEmpty();
			}
		}
	}
	
	/**
	 * Adds one discount_item1_height for every two items, so rows are count divided by two,
	 * rounded up; for count 5, i takes 0, 2 and 4, giving three heights.
	 */
	public void setGridHeight(GridView gridview,int count){
		int h  = 0;
		int i = 0;
		while(i < count){
			h = (int)(h + getResources().getDimension(R.dimen.discount_item1_height));
			i+=2;
		}
		ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// The height is written into the existing layout params, and setting them back makes the
		// grid lay out again.
		params.height = h;
		gridview.setLayoutParams(params);
	}

	private void bindDiscountData(SpecialHomeResult result){
		// The grid is resized on every bind, and the adapter is created once; later results reuse
		// it and call notifyDataSetChanged.
		setGridHeight(brandGrid,result.items.size());
		if(gridAdapter == null){
			gridAdapter = new DiscountItemAdapter(context);
			gridAdapter.setItems(result.items);
			brandGrid.setAdapter(gridAdapter);
		}
		else{
			gridAdapter.setItems(result.items);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	public class DiscountItemAdapter extends BaseAdapter{
		private ArrayList<SpecialItem> items;
		private Context context;
		
		public DiscountItemAdapter(Context c) {
			context = c;
		}
		public void setItems(ArrayList<SpecialItem> data){
			items = data;
		}
		@Override
		public int getCount() {
			return items!=null?items.size():0;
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
			// No holder is used here, so the views are looked up by id on every bind.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.discount_item_sub, null);
			}
			SpecialItem item = items.get(position);
			TextView titleText = findView(convertView, R.id.discount_nor_text1);
			titleText.setText(item.name);
			
			TextView priceText = findView(convertView, R.id.discount_nor_text2);
			String source = item.originalPrice;
			String current = item.currentPrice;
			priceText.setVisibility(View.VISIBLE);
			// The HTML shows the original price in the default color and the current price in red,
			// each followed by the unit 万元.
			priceText.setText(Html.fromHtml("原价: "+source+"万元 <font color=\"#ee0000\">"+"现价: "+current+"万元</font>"));
			
			
			DynamicHeightImageView imgPrev = findView(convertView, R.id.discount_prev_i);
			// The preview image's height is set to 0.62 of its width.
			imgPrev.setHeightRatio(0.62);
			Glide.with(getActivity()).load(item.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgPrev);
			
			// onItemClick reads this tag to open the detail screen.
			convertView.setTag(item);
			return convertView;
		}
		
		
	}
	
	/**
	 * Retry for the home grid: it returns to the loading view and repeats the code-18 request.
	 */
	private class RefreshClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			gridHelper.showLoading();//转换到loading界面
			requestDiscountData();
		}
		
	}
}
