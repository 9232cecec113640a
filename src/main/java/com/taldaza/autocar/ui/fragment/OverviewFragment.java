/*
 * Shows a sub-brand overview for DetailActivity, in one of two layouts picked by isSimpleLayout.
 * The simple layout requests one car's details (type 23) and binds them into detailContainer
 * through bindCarDetail. The list layout sends two requests at once: sub-brand info (type 3) and
 * cars grouped by year (type 4). It stores their results in subBrandInfo and yearCarList and
 * redraws the list through OverviewAdapter, which is built with this fragment. successCount and
 * failureCount count only type-3 outcomes, so that a type-4 reply refreshes the list only once
 * sub-brand info has loaded cleanly. Each view creation gets one LoadingStateView that shows
 * loading, then content or error.
 */
package com.taldaza.autocar.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.model.CarListInfo;
import com.taldaza.autocar.model.CarSubInfo;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.taldaza.autocar.ui.fragment.view.LoadingStateView;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

public class OverviewFragment extends BaseFragment implements ApiCallback {

	private RelativeLayout rootView;

	private RelativeLayout contentLayout;
	private ListView listView;
	private ViewGroup detailContainer;
	LoadingStateView stateHelper;
	OverviewAdapter listAdapter;
	CarSubInfo subBrandInfo;
	CarListInfo yearCarList;
	/**
	 * Changed only by type-3 outcomes, and nothing in this class resets either counter.
	 */
	private int successCount;
	private int failureCount;
	/**
	 * Filled from getActivity() when null, so the host activity must be a DetailActivity.
	 */
	DetailActivity activity;
	private String subId;
	boolean isSimpleLayout;

	public OverviewFragment() {
	}

	public OverviewFragment(DetailActivity activity, String subId, boolean isSingle) {
		this.activity = activity;
		this.subId = subId;
		this.isSimpleLayout = isSingle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws ClassCastException if the hosting activity is of another type.
		if(activity == null) activity = (DetailActivity) getActivity();
		if(isSimpleLayout) {
			rootView = (RelativeLayout) View.inflate(activity, R.layout.car_details_single, null);  
			contentLayout = (RelativeLayout)findView(rootView, R.id.contentlayout);
			detailContainer = (ViewGroup) findView(contentLayout,
					R.id.detail_container);
			stateHelper = new LoadingStateView(activity, detailContainer,
					rootView);
		} else {
			rootView = (RelativeLayout) View.inflate(activity, R.layout.detail_overview_layout, null); 
			listView = (ListView) findView(rootView, R.id.car_overview_list);
			detailContainer = (ViewGroup) findView(rootView, R.id.overview_detail_container);
			// In the list layout only the list shows; the detail container is hidden with GONE.
			listView.setVisibility(View.VISIBLE);
			detailContainer.setVisibility(View.GONE);
			listAdapter = new OverviewAdapter(this, activity);
			listView.setAdapter(listAdapter);

			stateHelper = new LoadingStateView(activity, listView, rootView);
		}
		// One retry listener, built with this fragment, serves both layouts.
		stateHelper.setOnRetryListener(new OverviewRetryListener(this));
		stateHelper.showLoading();
		
		if(isSimpleLayout) {
			this.loadSpecialInfo();
		} else {
			// Both requests start together and their replies may come back in either order, which
			// is what the counters handle.
			this.loadSubBrandInfo();
			this.loadCarListByYear();
		}

		return rootView;
	}

	final void loadSubBrandInfo() {

		String path = String
				.format("http://api.motorhub.example/app/api/?c=carhome&a=subrandsInfo&subid=%s",
						subId);

		ApiRequest task = new ApiRequest(activity,
				this);
		task.setRequestCode(3);
		task.execute(activity, path, 3, "subrandinfo_" + subId);
	}

	final void loadCarListByYear() {
		String url = String
				.format("http://api.motorhub.example/app/api/?c=carhome&a=CarList&subid=%s",
						subId);

		// The year grouping is appended to the same list query, for example
		// "...&subid=7&group_by=year".
		String path = url + "&group_by=year";
		ApiRequest task = new ApiRequest(activity,
				this);
		task.setRequestCode(4);
		task.execute(activity, path, 4, "carlist_year_" + subId);
	}
	
	final void loadSpecialInfo() {
		String url = String
				.format("http://api.motorhub.example/app/api/?c=special&a=carInfo&s_id=%s",
						subId);

		ApiRequest task = new ApiRequest(activity,
				this);
		task.setRequestCode(23);
		task.execute(activity, url, 23, "special_carinfo_" + subId);
	}

	@Override
	public void onError(ApiRequest task, int type) {
		if (type == 3) {
			// Counting the failure blocks any later type-4 refresh.
			failureCount++;
			stateHelper.showError();
		} else if(type == 23) {
			stateHelper.showError();
		}
	}

	@Override
	public void onSuccess(ApiRequest task, Object obj, int type) {
		if (type == 3) {
			if (obj instanceof CarSubInfo) {
				CarSubInfo subBrandInfo = (CarSubInfo) obj;
				if (subBrandInfo.code == 0) {
					this.subBrandInfo = subBrandInfo;
					successCount++;

					// Only the type-3 reply switches to content; a type-4 reply never changes the
					// state.
					stateHelper.showContent();
					listAdapter.notifyDataSetChanged();
				} else {
					failureCount++;
					stateHelper.showError();
				}
			} else {
				failureCount++;
				stateHelper.showError();
			}
		} else if (type == 4) {
			// A type-4 reply of the wrong type, with a non-zero code or with no groups, is ignored
			// and yearCarList stays as it was.
			if (obj instanceof CarListInfo) {
				CarListInfo yearData = (CarListInfo) obj;
				if (yearData.code == 0) {
					if (yearData.groups.size() > 0) {
						// Example: if type 4 arrives first, successCount is 0 and no refresh
						// happens here; the later type-3 success then redraws with both results in
						// place.
						this.yearCarList = yearData;
						// refresh only once the sub-brand info has loaded without errors
						if (this.failureCount == 0 && this.successCount > 0) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (type == 23) {
			if (obj instanceof CarDetailInfo) {
				CarDetailInfo carData = (CarDetailInfo) obj;
				if (carData != null && carData.code == 0) {
					this.bindCarDetail(carData);
					stateHelper.showContent();
				} else {
					stateHelper.showError();
				}
			} else {
				stateHelper.showError();
			}
		}
	}

	/**
	 * Empty prices show "0"; otherwise the unit suffix is appended, so "15" shows as "15万". An
	 * empty usedInfo shows a fixed placeholder, and carType "0" chooses the first of two fixed
	 * labels.
	 */
	public void bindCarDetail(CarDetailInfo carDetail) {

		ViewGroup detailLayout = (ViewGroup) findView(detailContainer,
				R.id.detail_layout);
		TextView photoCount = (TextView) findView(detailContainer,
				R.id.photo_count);

		TextView carModel = (TextView) findView(detailContainer,
				R.id.carmodel);
		TextView carSeries = (TextView) findView(detailContainer,
				R.id.carseries);
		TextView carSpec = (TextView) findView(detailContainer,
				R.id.carspec);
		TextView carType = (TextView) findView(detailContainer,
				R.id.car_type);
		TextView guidePrice = (TextView) findView(detailContainer,
				R.id.guide_price);
		guidePrice.setTextColor(getResources()
				.getColor(R.color.link_text_color));
		TextView shopPrice = (TextView) findView(detailContainer,
				R.id.shop_price);
		TextView usedInfo = (TextView) findView(detailContainer,
				R.id.used_info);
		TextView carYear = (TextView) findView(detailContainer,
				R.id.car_year);
		WebView detailText = (WebView) findView(detailContainer,
				R.id.car_detail_text);
		TextView moreDetail = (TextView) findView(detailContainer,
				R.id.more_detail);

		ImageView carImage = (ImageView) findView(detailContainer,
				R.id.detail_image);
		
        // The height ratio is set only when the layout supplies that view type.
        if (carImage instanceof DynamicHeightImageView) {
            ((DynamicHeightImageView) carImage).setHeightRatio(0.42);
        }  
        
		
		photoCount.setText(carDetail.imageCount + "张图片");
		carModel.setText(carDetail.carName);
		carSeries.setText(carDetail.subName);
		carSpec.setText(carDetail.subtitle);

		if ("0".equals(carDetail.carType)) {
			carType.setText("新车");
		} else {
			carType.setText("二手车");
		}

		guidePrice.setText(TextUtils.isEmpty(carDetail.price) ? "0"
				: carDetail.price + "万");
		shopPrice.setText(TextUtils.isEmpty(carDetail.dealerPrice) ? "0"
				: carDetail.dealerPrice + "万");

		usedInfo.setText(TextUtils.isEmpty(carDetail.usedInfo) ? "暂无信息"
				: carDetail.usedInfo);
		
		carYear.setText(carDetail.yearText);

		// JavaScript is off, and UTF-8 is the default encoding for the HTML loaded below.
		WebSettings ws = detailText.getSettings(); 
        ws.setJavaScriptEnabled(false); 
        ws.setAllowFileAccess(true); 
        ws.setBuiltInZoomControls(false); 
        ws.setSupportZoom(false);
        ws.setDefaultTextEncodingName("UTF-8"); 
        
		// INVISIBLE keeps the empty web view's space in the layout.
		if (TextUtils.isEmpty(carDetail.description)) {
			detailText.setVisibility(View.INVISIBLE);
		} else {
			detailText.setVisibility(View.VISIBLE);
			// The description is wrapped in a div with word-wrap and grey text, then loaded with a
			// null base URL.
			String htmlText = "<div style=\"word-wrap:break-word;color:#919191\">"+carDetail.description+"</div>";
			detailText.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null); 
		}

		// DiskCacheStrategy.ALL keeps both the source image and the resized result on disk.
		Glide.with(getActivity()).load(carDetail.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(carImage);  

		// Both click listeners receive this car's details along with the fragment.
		moreDetail.setOnClickListener(new DetailClickListener(this, carDetail));
		detailLayout.setOnClickListener(new GroupClickListener(this, carDetail));
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {

		// Routes on getRequestCode(), so it relies on each loader passing the same type to
		// setRequestCode and execute.
		int type = request.getRequestCode();
		// A type-4 failure falls through untouched; a type-3 failure is counted, which blocks the
		// year-list refresh.
		if (type == 3) {
			failureCount++;
			stateHelper.showError();
		} else if (type == 23) {
			stateHelper.showError();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
