/*
 * Shows either a comparison list of cars or a single special-offer car, chosen by the isspecial
 * argument. List mode sends request 5 and, on success, fills a horizontal header of car names and
 * a pinned-header list built from infoFields; touches on the header or the list are forwarded to
 * both the header scroll and the list. Special mode sends request 23 and writes the reply's fields
 * into fixed text views. One StateView covers loading, empty, error and content in both modes, and
 * its retry repeats the request that mode uses.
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
import com.taldaza.autocar.ui.fragment.view.MyHScrollView;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.taldaza.autocar.ui.fragment.view.XRTextView;
import com.taldaza.autocar.ui.listviewfilter.FilterListAdapter;
import com.taldaza.autocar.ui.listviewfilter.PinnedHeaderListView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.util.ArrayList;
import java.util.Map;

public class CarInfoFragment extends LazyLoadFragment implements ApiCallback {
	
	private Context context;
	/*公用*/
	private String subId;
	/**
	 * subId comes from the subind argument and fills both request URLs and keys; isSpecial picks
	 * the layout and the request.
	 */
	private boolean isSpecial;
	private RelativeLayout rootView;
	
	/*普通信息*/
	private RelativeLayout clientLayout;
	private RelativeLayout headLayout;
	/**
	 * headScroll and infoList are package-visible so InfoHeadTouchListener and
	 * InfoListTouchListener can forward events to them.
	 */
	MyHScrollView headScroll;
	private LinearLayout headContainer;
	PinnedHeaderListView infoList;
	private View sectionHeaderView;
	private FilterListAdapter infoAdapter;
	private StateView stateView;

	
	/*特价信息*/
	private ViewGroup specialClient;
	/**
	 * Rows of four strings handed to FilterListAdapter; each later row repeats the first row's
	 * label in its second column, and most carry a field key in the fourth.
	 */
	public String[][] infoFields = {
			{"基本信息", "", "0",""},
			{"厂家指导价", "基本信息", "0", "guide_price"},
			{"商家报价", "基本信息", "0", "merchant_price_indoor"},
			{"保修政策", "基本信息", "0", "overall_qualitative"},
			{"变速箱", "基本信息", "0", "derailleur_type"},
			{"综合工况油耗", "基本信息", "0", "oil_use_gov_composite"},
			{"进气形式", "基本信息", "0", "engine_type"},
			{"排量", "基本信息", "0", ""},
			{"生产状态", "基本信息", "0", "product_status"},
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		// The arguments are read without a null check, so the fragment must be created with a
		// Bundle holding subind and isspecial.
		Bundle args = getArguments();
		subId = args.getString("subind");
		isSpecial = args.getBoolean("isspecial");
		
		if (isSpecial) {
			// Special mode wraps only specialClient in the state view; the list-mode fields stay
			// null.
			rootView = (RelativeLayout) View.inflate(context, R.layout.info_special_layout, null);
			specialClient = findView(rootView,R.id.info_special_client);
			stateView = new StateView(context, specialClient, rootView);
			stateView.setRetryListener(new RetryClickListener());
			stateView.showLoading();
			loadCarInfo();
		}
		else {
			rootView = (RelativeLayout) View.inflate(context, R.layout.info_layout, null);
			clientLayout = findView(rootView,R.id.info_client);
			headLayout = findView(clientLayout,R.id.info_head_layout);
			headLayout.setFocusable(true);
			headLayout.setClickable(true);
			headScroll = findView(headLayout,R.id.info_head_scrollview);
			headContainer = findView(headLayout,R.id.info_head_scroll_linear);
			infoList = findView(clientLayout,R.id.info_client_listview);
			// Inflated with infoList as parent only for layout params; showInfoList installs it as
			// the pinned header.
			sectionHeaderView = inflater.inflate(R.layout.garage_section_item,infoList, false);
			
			// Both listeners send each event to the header scroll and to the list, so a drag on
			// either one moves both.
			infoList.setOnTouchListener(new InfoListTouchListener(this));
			headLayout.setOnTouchListener(new InfoHeadTouchListener(this));

			stateView = new StateView(context, clientLayout, rootView);
			stateView.setRetryListener(new RetryClickListener());
			stateView.showLoading();
			loadCarList();
		}

		return rootView;
	}
	
	/**
	 * Reloads whichever request matches isSpecial after showing loading again.
	 */
	private class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			stateView.showLoading();
			if (isSpecial) {
				loadCarInfo();
			}
			else {
				loadCarList();
			}
		}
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
	 * Appends one fixed-size cell per car, in item order, showing its cname; three cars give three
	 * cells, each info_item_width wide. Existing cells are not removed.
	 */
	private void showHeadItems(CarListResponse model) {
		ArrayList<? extends Map<String,String>> dataSource = model.items;
		
		for (int i = 0; i < dataSource.size(); i++) {
			String name = dataSource.get(i).get("cname");
			View item = View.inflate(context, R.layout.info_head_grid_item, null);
			XRTextView nameText = findView(item, R.id.info_head_grid_text);
			nameText.setText(name);
			// The dimensions are read once per cell and truncated to whole pixels.
			int width = (int) context.getResources().getDimension(R.dimen.info_item_width);
			int height = (int) context.getResources().getDimension(R.dimen.info_head_item_height);
			headContainer.addView(item, new LinearLayout.LayoutParams(width, height));
		}
	}
	
	private void showInfoList(CarListResponse model) {
		// The adapter gets headScroll along with infoFields and the reply, and it also serves as
		// the list's scroll listener.
		infoAdapter = new FilterListAdapter(context, headScroll, infoFields);
		infoAdapter.setDataSource(model);
		infoList.setAdapter(infoAdapter);
		infoList.setPinnedHeaderView(sectionHeaderView);

		infoList.setOnScrollListener(infoAdapter);
	}
	
	private void showSpecialInfo(CarDetailInfo info) {
		TextView carname = findView(specialClient, R.id.info_special_text1);
		TextView subcarname = findView(specialClient, R.id.info_special_text2);
		TextView engine = findView(specialClient, R.id.info_special_text3);
		TextView attri = findView(specialClient, R.id.info_special_text4);
		TextView price = findView(specialClient, R.id.info_special_text5);
		
		carname.setText(info.carName);
		subcarname.setText(info.subName);
		engine.setText(info.engine);
		// A carStatus of "0" shows a fixed label instead of the attribute text.
		if ("0".equals(info.carStatus)) {
			attri.setText("新车");
		}
		else {
			attri.setText(info.attribute);
		}
		// A unit character is appended after the price.
		price.setText(info.price + "万");
	}
	
	private void loadCarList() {
		// Request 5: for subId 88 the URL ends subid=88 and the key is carlist_id_88.
		String url = "http://api.example/app/api/?c=carhome&a=CarList&subid=%s";
		
		url = String.format(url, subId);
		
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(5);
		request.execute(context, url, 5, "carlist_id_" + subId);
	}
	
	private void loadCarInfo() {
		 // Request 23: for subId 88 the URL ends s_id=88 and the key is special_carinfo_88.
		 String url ="http://api.example/app/api/?c=special&a=carInfo&s_id=%s";
		url = String.format(url, subId);
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(23);
		request.execute(context, url, 23, "special_carinfo_" + subId);
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// Both request codes lead to the same error view; onFailure reads the code from the
		// request, while onError receives it as rid.
		int tag = request.getRequestCode();
		if (tag == 5) {
			stateView.showError();
		}
		else if (tag == 23) {
			stateView.showError();
		}
	}

	@Override
	public void onError(ApiRequest request, int rid) {
		if (rid == 5) {
			stateView.showError();
		}
		else if (rid == 23) {
			stateView.showError();
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object resp, int rid) {
		if (rid == 5) {
			if (resp instanceof CarListResponse) {
				CarListResponse res = (CarListResponse) resp;
				if (res.code == 0) {
					// Content comes first, then the header and the list are filled; code 0 with no
					// items shows empty, and any other code or reply type shows error.
					if (res.items.size() > 0) {
						stateView.showContent();
						showHeadItems(res);
						showInfoList(res);
					}
					else {
						stateView.showEmpty();
					}
				}
				else {
					stateView.showError();
				}
			}
			else {
				stateView.showError();
			}
		}
		else if (rid == 23) {
			if(resp instanceof CarDetailInfo) {
				CarDetailInfo info = (CarDetailInfo) resp;
				// A code of 0 fills the text views before content is revealed; any other code
				// shows the error view.
				if (info != null && info.code==0) {
					showSpecialInfo(info);
					stateView.showContent();
				}
				else {
					stateView.showError();
				}
			}
			else {
				stateView.showError();
			}
		}
	}
}
