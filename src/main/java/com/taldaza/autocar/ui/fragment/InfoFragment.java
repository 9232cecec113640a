/*
 * Shows one car's specs in one of two modes, chosen by specialMode. In special mode it requests a
 * single car's details (type 23) and fills the text views in container through bindCarInfo.
 * Otherwise it requests the car list for subId (type 5). From that list it adds one tag view per
 * item to a horizontally scrolled header, and fills a pinned-header list through
 * FilterListAdapter, which also receives hScrollView and infoRows. In either mode a single
 * LoadingStateView shows loading before the request, and then content, empty or error once
 * onSuccess, onError or onFailure runs. Both the list and the header get a HeaderTouchListener
 * tied to this fragment.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.model.CarListResponse;
import com.taldaza.autocar.ui.fragment.view.LoadingStateView;
import com.taldaza.autocar.ui.fragment.view.MyHScrollView;
import com.taldaza.autocar.ui.fragment.view.XRTextView;
import com.taldaza.autocar.ui.listviewfilter.PinnedHeaderListView;
import com.taldaza.autocar.ui.listviewfilter.FilterListAdapter;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

import java.util.HashMap;

public class InfoFragment extends BaseFragment implements ApiCallback {

	private RelativeLayout rootLayout;

	private RelativeLayout contentLayout;
	
	/**
	 * Set only in special mode; bindCarInfo looks up all of its views inside it.
	 */
	private ViewGroup container;
	private Context context;
	private String subId;
	/**
	 * Decides both the layout and the request in onCreateView; it stays false after the
	 * no-argument constructor.
	 */
	boolean specialMode;
	
	MyHScrollView hScrollView;
	private LinearLayout tagContainer;
	private RelativeLayout headerLayout;

	private View sectionHeader;
	PinnedHeaderListView pinnedListView;
	LoadingStateView stateHelper;
	
	private FilterListAdapter specAdapter;

	/**
	 * Nine rows of four strings, passed unchanged to FilterListAdapter. The first row has empty
	 * second and fourth columns. The other eight repeat the first row's first string in the second
	 * column. The third column is "0" in every row. The fourth holds a field key in every row
	 * except the first and the eighth, where it is empty.
	 */
	public String[][] infoRows = new String[][] {
			new String[] { "基本信息", "", "0", "" },
			new String[] { "厂家指导价", "基本信息", "0", "guide_price" },
			new String[] { "商家报价", "基本信息", "0", "merchant_price_indoor" },
			new String[] { "保修政策", "基本信息", "0", "overall_qualitative" },
			new String[] { "变速箱", "基本信息", "0", "derailleur_type" },
			new String[] { "综合工况油耗", "基本信息", "0", "oil_use_gov_composite" },
			new String[] { "进气形式", "基本信息", "0", "engine_type" },
			new String[] { "排量", "基本信息", "0", "" },
			new String[] { "生产状态", "基本信息", "0", "product_status" } };

	public InfoFragment() {
	}

	/**
	 * Every inflation and request uses context: set here, or taken from the activity when the
	 * system recreates the fragment.
	 */
	public InfoFragment(Context context, String subId, boolean specialMode) {
		this.context = context;
		this.subId = subId;
		this.specialMode = specialMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every later inflation and request uses context, so it must be filled here first.
		if(context == null) context = getActivity();
		if(this.specialMode) {
			rootLayout = (RelativeLayout) View.inflate(context, R.layout.car_detail_special, null);
			
			this.container = (ViewGroup)findView(rootLayout, R.id.special_detail_container);
			stateHelper = new LoadingStateView(context, this.container, rootLayout);
			stateHelper.setOnRetryListener(new InfoRetryListener(this));
			stateHelper.showLoading();
			this.loadSpecialInfo();
		} else {
			rootLayout = (RelativeLayout) View.inflate(context, R.layout.car_specs_list, null);
			
			contentLayout = (RelativeLayout)findView(rootLayout, R.id.spec_list_layout);
			headerLayout = (RelativeLayout)findView(contentLayout, R.id.tag_layout);
			// Clickable so the header receives the whole touch sequence that its
			// HeaderTouchListener sees, not just the first event.
			headerLayout.setFocusable(true);
			headerLayout.setClickable(true);
			hScrollView = (MyHScrollView)findView(headerLayout, R.id.horizontalScrollView1);
			tagContainer  = (LinearLayout)findView(headerLayout, R.id.tag_container);
			
			pinnedListView = (PinnedHeaderListView)findView(contentLayout, R.id.spec_list_view);
			sectionHeader = inflater.inflate(R.layout.explosives_header_view,
					pinnedListView, false);
			// The list and the header each get their own HeaderTouchListener, both tied to this
			// fragment.
			pinnedListView.setOnTouchListener(new HeaderTouchListener(this));
			
			headerLayout.setOnTouchListener(new HeaderTouchListener(this));
			
			// Shows loading before loadCarList, so the reply's state replaces it.
			stateHelper = new LoadingStateView(context, contentLayout, rootLayout);
			stateHelper.setOnRetryListener(new InfoRetryListener(this));
			stateHelper.showLoading();
			this.loadCarList();
		}
		return rootLayout;
	}

	/**
	 * Used only on the type-23 path. A carType of "0" gets a fixed label and any other value shows
	 * usedInfo. The price gets a unit suffix appended, so "12.5" shows as "12.5万".
	 */
	private void bindCarInfo(CarDetailInfo carDetail) {
		TextView infoName  = (TextView)findView(container, R.id.info_name);
		TextView infoSeries  = (TextView)findView(container, R.id.info_series);
		TextView infoYear  = (TextView)findView(container, R.id.info_year);
		TextView infoCarType  = (TextView)findView(container, R.id.info_carType);
		TextView infoPrice  = (TextView)findView(container, R.id.info_price);
		
		infoName.setText(carDetail.carName);
		infoSeries.setText(carDetail.subName);
		infoYear.setText(carDetail.yearText);
		
		if("0".equals(carDetail.carType)) {
			infoCarType.setText("新车");
		} else {
			infoCarType.setText(carDetail.usedInfo);
		}
		
		infoPrice.setText(carDetail.price + "万");
	}
	
	/**
	 * Each item is read as a HashMap whose "cname" value becomes the tag text. Tag size comes from
	 * dimension resources truncated to int, so 80.6 px becomes 80.
	 */
	private void addTagViews(CarListResponse carData) {

		for (int i = 0; i < carData.items.size(); i++) {
			HashMap map = (HashMap) carData.items.get(i);	
			String cname = (String) map.get("cname");
			
			View v = View.inflate(context, R.layout.car_specs_tag_view, null);
			
			XRTextView xrTextView = (XRTextView)findView(v, R.id.year_text);
			xrTextView.setText(cname);

			int width = (int) context.getResources().getDimension(R.dimen.car_spec_title_tag_width);
			int height = (int) context.getResources().getDimension(R.dimen.car_spec_title_tag_height);
			tagContainer.addView(v,new LinearLayout.LayoutParams(width, height));
		}
	}
	
	/**
	 * The adapter is also the scroll listener. It receives hScrollView together with infoRows.
	 */
	private void setupListView(CarListResponse carData) {
		
		specAdapter = new FilterListAdapter(context, hScrollView, infoRows);
		specAdapter.setDataSource(carData);
		
		pinnedListView.setAdapter(specAdapter);
		pinnedListView.setPinnedHeaderView(sectionHeader);
		pinnedListView.setOnScrollListener(specAdapter);
	}

	/**
	 * The cache key embeds subId, for example "carlist_id_7", so each sub-brand is cached apart.
	 */
	final void loadCarList() {

		String url = String
				.format("http://api.motorhub.example/app/api/?c=carhome&a=CarList&subid=%s",
						subId);

		ApiRequest task = new ApiRequest(context,
				this);
		// The type given to setRequestCode and to execute must match, since failures route on
		// getRequestCode().
		task.setRequestCode(5);
		task.execute(context, url, 5, "carlist_id_" + subId);
	}
	
	/**
	 * Type 23, with a cache key built from subId the same way as in loadCarList.
	 */
	final void loadSpecialInfo() {
		String url = String
				.format("http://api.motorhub.example/app/api/?c=special&a=carInfo&s_id=%s",
						subId);

		ApiRequest task = new ApiRequest(context,
				this);
		task.setRequestCode(23);
		task.execute(context, url, 23, "special_carinfo_" + subId);
	}

	@Override
	public void onError(ApiRequest task, int type) {
		// Only one of the two types is requested per view creation, so both share the single
		// stateHelper.
		if (type == 5) {
			stateHelper.showError();
		} else if(type == 23) {
			stateHelper.showError();
		}
	}

	@Override
	public void onSuccess(ApiRequest task, Object obj, int type) {
		if (type == 5) {
			if (obj instanceof CarListResponse) {
				CarListResponse carData = (CarListResponse) obj;
				if (carData.code == 0) {
					// Zero items shows empty. Content is shown before the tags and the list are
					// built from the same reply.
					if (carData.items.size() > 0) {
						stateHelper.showContent();
						this.addTagViews(carData);
						this.setupListView(carData);

					} else {
						stateHelper.showEmpty();
					}
				} else {
					stateHelper.showError();
				}
			} else {
				stateHelper.showError();
			}
		} else if (type == 23) {
			if (obj instanceof CarDetailInfo) {
				CarDetailInfo carData = (CarDetailInfo) obj;
				// Only code 0 binds the detail views; any other code shows error.
				if (carData != null && carData.code == 0) {
					this.bindCarInfo(carData);
					stateHelper.showContent();
				} else {
					stateHelper.showError();
				}
			} else {
				stateHelper.showError();
			}
		}
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		int type = request.getRequestCode();
		if (type == 5) {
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
