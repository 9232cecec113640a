/*
 * Shows a car-brand index list with pinned section headers, an index bar and a preview view, plus
 * a side drawer that lists the series of a chosen brand. onCreateView builds the views, wires the
 * drawer and sends request 1 for the index data, and onSuccess fills the list through
 * GarageAdapter. A brand tap goes through FilterItemListener to selectBrand, which opens the
 * drawer and sends request 2; that reply fills SeriesAdapter. Two StateViews track loading, empty,
 * error and content separately for the main list and for the drawer list.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.ui.SearchActivity;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.taldaza.autocar.ui.listviewfilter.GarageAdapter;
import com.taldaza.autocar.ui.listviewfilter.IndexBarView;
import com.taldaza.autocar.ui.listviewfilter.PinnedHeaderListView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class CarHomeFragment extends LazyLoadFragment implements View.OnClickListener, ApiCallback {
	private RelativeLayout clientParent;
	private PinnedHeaderListView garageListView;
	private GarageAdapter filterAdapter;//过滤筛选控制对象
	private SeriesAdapter seriesAdapter;
	private TextView searchTabText;
	/**
	 * Found in garage_layout; initMenu puts menuContainer in its menu side and garageListView in
	 * its content side.
	 */
	public MenuDrawer menuDrawer;
	public RelativeLayout menuContainer;
	public ListView menuListView;
	private View garageLayout;
	private View sectionHeaderView;
	private IndexBarView indexBar;
	private View previewView;
	private StateView stateView;
	/**
	 * Created by the first selectBrand call and wrapped around menuListView, so drawer states
	 * never touch the main stateView.
	 */
	private StateView subBrandStateView;
	/**
	 * When true, the search tab is hidden, searchTabText stays null, and SeriesClickListener hands
	 * a chosen series back to the calling activity instead of opening details.
	 */
	boolean searchMode = false;
	
	Context context;

	public CarHomeFragment() {
		// Construction turns search mode on, which makes onCreateView hide the search tab.
		searchMode = true;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = getActivity();
		// Inflated on its own; initMenu later installs it as the drawer's content view.
		garageListView = (PinnedHeaderListView) View.inflate(context, R.layout.garage_listview, null);
		garageLayout = View.inflate(context, R.layout.garage_layout, null);
		clientParent = findView(garageLayout,R.id.garage_client_parent);
		ViewGroup searchTab = findView(garageLayout,R.id.garage_search_tab_container);
		// In search mode no click listener is set and searchTabText is never assigned, so
		// onSuccess checks searchMode before tagging it.
		if (searchMode) {
			searchTab.setVisibility(View.GONE);
		}
		else {
			searchTab.setVisibility(View.VISIBLE);
			searchTabText = findView(garageLayout,R.id.garage_search_tab_text);
			searchTabText.setOnClickListener(this);
		}
		// Must run after garageLayout and garageListView exist, since it looks up the drawer in
		// one and installs the other, and before stateView is built, because stateView receives
		// menuDrawer.
		initMenu();
		// These three are inflated with the list as parent only for layout params (attachToRoot
		// false); showFilter attaches them later.
		sectionHeaderView = inflater.inflate(R.layout.garage_section_item,garageListView, false);
		indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_view,garageListView, false);
		previewView = inflater.inflate(R.layout.garage_preview_view,garageListView, false);

		// Switches the drawer inside clientParent between loading, empty, error and content; its
		// retry repeats the index request.
		stateView = new StateView(context, menuDrawer, clientParent);
		stateView.setRetryListener(new RefreshClickListener());
		// Loading stays visible until one of the three callbacks replaces it.
		showLoading();
		loadIndexData();
		return garageLayout;
	}
	
	private void loadIndexData() {
		// Request code 1 routes the reply to the index branches of onFailure, onError and
		// onSuccess; the same number goes to execute along with the key string.
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(1);
		String url = "http://api.example/app/api/?c=carhome&a=IndexData";
		request.execute(context, url, 1, "car_home");
	}

	@Override
	public void loadData() {
		
	}

	private void showFilter(CarFilterData model) {
		// Rebuilt on each successful index load; itemCallback makes taps reach FilterItemListener.
		filterAdapter = new GarageAdapter(context, itemCallback, searchMode);
		filterAdapter.setModel(model);
		garageListView.setAdapter(filterAdapter);
		garageListView.setPinnedHeaderView(sectionHeaderView);

		// The index bar is set up with the list and model before it is attached, so its index is
		// built from the same data as the adapter.
		indexBar.setup(garageListView, model);
		garageListView.setIndexBarView(indexBar);
		garageListView.setPreviewView(previewView);

		// The adapter doubles as the list's scroll listener.
		garageListView.setOnScrollListener(filterAdapter);
	}
		
	private void showSeries(ArrayList<SeriesItem> items) {
		// A new adapter per reply replaces the previous brand's series; showContent then clears
		// the drawer's loading or error view.
		seriesAdapter = new SeriesAdapter(context);
		seriesAdapter.setItems(items);
		menuListView.setAdapter(seriesAdapter);
		subBrandStateView.showContent();
	}
	
	private void initMenu() {
		menuContainer = (RelativeLayout) View.inflate(context, R.layout.menu_layout, null);
		menuListView = findView(menuContainer,R.id.menu_listview);

		menuDrawer = findView(garageLayout,R.id.slidingmenumain);
		menuDrawer.setMenuView(menuContainer);
		menuDrawer.setContentView(garageListView);
		// TOUCH_MODE_NONE stops the drawer from opening by touch gestures; selectBrand opens it
		// with openMenu.
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
	}

	/**
	 * Called for type-1 taps from FilterItemListener. Replacing the retry listener on each call
	 * means a retry after an error reloads the brand tapped last.
	 */
	public void selectBrand(String brandId) {
		// Created on the first brand only; each brand sets its own retry listener.
		if (subBrandStateView == null) {
			subBrandStateView = new StateView(context, menuListView, menuContainer);
		}
		subBrandStateView.setRetryListener(new BrandClickListener(this, brandId));
		// Asks the drawer's parent and its ancestors not to intercept touches, so gestures inside
		// the opened drawer stay with it.
		menuDrawer.getParent().requestDisallowInterceptTouchEvent(true);
		menuDrawer.openMenu();
		loadSubBrands(brandId);
	}
	
	/**
	 * Also called by BrandClickListener for retries. For brand id 12 the URL ends bid=12 and the
	 * key passed to execute is subrand_list_12, so each brand gets its own key. The null check
	 * covers a call made before selectBrand has created the state view.
	 */
	final void loadSubBrands(String brandId) {
		if (subBrandStateView != null) {
			subBrandStateView.showLoading();
		}
		String url = "http://api.example/app/api/?c=carhome&a=subrandsList&bid=%s";
		url = String.format(url, brandId);
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(2);
		request.execute(context, url, 2, "subrand_list_" + brandId);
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

	/**
	 * 接口回调
	 */
	private FilterItemCallback itemCallback = new FilterItemListener(this);
	/**
	 * GarageAdapter receives this callback; FilterItemListener treats type 1 as a brand and any
	 * other type as a car model.
	 */
	public interface FilterItemCallback {
		public void onItemClick(CarFilterData.CarModel model, int type);
	}
	
	/**
	 * Retry action for the main state view: shows loading and repeats request 1.
	 */
	private class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showLoading();
			loadIndexData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.garage_search_tab_text:
			// The tag holds recommendCars from the last successful index load, set in onSuccess,
			// and is passed to SearchActivity.startHot as the hot list.
			@SuppressWarnings("unchecked")
			ArrayList<CarFilterData.CarModel> hot = (ArrayList<CarFilterData.CarModel>)v.getTag();
			SearchActivity.startHot(context, hot);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// onFailure reads the code from the request, while onError and onSuccess receive it as
		// rid; codes 1 and 2 pick which state view shows the error.
		int tag = request.getRequestCode();
		if (tag == 1) {
			showError();
		}
		else if (tag == 2) {
			// Request 2 is sent from selectBrand or its retry listener, both after
			// subBrandStateView exists.
			subBrandStateView.showError();
		}
	}
	
	@Override
	public void onError(ApiRequest request, int rid) {
		if (rid == 1) {
			showError();
		}
		else if (rid == 2) {
			subBrandStateView.showError();
		}
	}
	
	@Override
	public void onSuccess(ApiRequest request, Object resp, int rid) {
		if (rid == 1) {
			if (resp instanceof CarFilterData) {
				CarFilterData res = (CarFilterData) resp;
				// Content needs code 0 and at least one item: code 0 with 0 items shows the empty
				// view, and any other code shows the error view.
				if (res.code == 0) {
					if (res.items.size() > 0) {
						showContent();
						// searchTabText exists only outside search mode, so only then are the
						// recommended cars stored on it for onClick.
						if (!searchMode) {
							searchTabText.setTag(res.recommendCars);
						}
						showFilter(res);
					}
					else {
						showEmpty();
					}
				}
				else {
					showError();
				}
			}
			else {
				showError();
			}
		}
		else if (rid == 2) {
			// Any ArrayList reply is cast to a SeriesItem list; an empty list shows the drawer's
			// empty view, and a reply of another type shows its error view.
			if(resp instanceof ArrayList<?>) {
				ArrayList<?> list = (ArrayList<?>) resp;
				if (list != null && list.size() > 0) {
					showSeries((ArrayList<SeriesItem>) resp);
				}
				else {
					subBrandStateView.showEmpty();
				}
			}
			else {
				subBrandStateView.showError();
			}
		}
	}
	

	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Binds SeriesItem rows in the drawer list; getFragment lets SeriesClickListener read the
	 * fragment's searchMode.
	 */
	public class SeriesAdapter extends BaseAdapter {
		public Context context;
		public ArrayList<SeriesItem> items;

		public SeriesAdapter(Context context) {
			super();
			this.context = context;
		}
		
		public void setItems(ArrayList<SeriesItem> items) {
			this.items = items;
		}

		// Gives the click listeners access to the enclosing fragment
		CarHomeFragment getFragment() {
			return CarHomeFragment.this;
		}

		public int getCount() {
			// Null items count as zero rows.
			return items != null ? items.size() : 0;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			SeriesViewHolder holder = null;
			// View-holder pattern: a row is inflated and its children looked up once, then the
			// holder rides on the view's tag and is reused when the list recycles that row.
			if (convertView == null) {
				holder = new SeriesViewHolder();
				convertView = View.inflate(context, R.layout.filter_listview_item, null);
				holder.container = findView(convertView, R.id.filter_item_container);
				holder.image = findView(convertView, R.id.fileter_item_img);
				holder.nameText = findView(convertView, R.id.fileter_item_text1);
				holder.priceText = findView(convertView, R.id.fileter_item_text2);
				convertView.setTag(holder);
			}
			else {
				holder = (SeriesViewHolder) convertView.getTag();
			}
			
			SeriesItem item = items.get(position);
			holder.nameText.setText(item.cname);
			holder.priceText.setText(item.priceRange);
			// Glide is bound to the fragment's activity; DiskCacheStrategy.ALL keeps the loaded
			// images in its disk cache.
			Glide.with(getActivity()).load(item.focusImgLists).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			
			// A new listener on each bind keeps a recycled row pointing at the item it now shows.
			holder.container.setOnClickListener(new SeriesClickListener(this, item));
			
			return convertView;
		}
		
		public class SeriesViewHolder{
			public ViewGroup container;
			public ImageView image;
			public TextView nameText;
			public TextView priceText;
		}
	}
	
	/**
	 * These four delegate to the main stateView only; the drawer list uses subBrandStateView
	 * directly.
	 */
	public void showEmpty() {
		stateView.showEmpty();
	}
	
	public void showLoading() {
		stateView.showLoading();
	}
	
	public void showError() {
		stateView.showError();
	}
	
	public void showContent() {
		stateView.showContent();
	}
}
