/*
 * Builds a brand screen: a pinned-header car list with an index bar sits inside a MenuDrawer, and
 * the drawer's side menu lists the sub-brands of a chosen brand. onCreateView inflates and wires
 * the views, shows loading and calls loadCarHome. Replies come back through onSuccess, onError or
 * onFailure, routed by request type: 1 for the brand list and 2 for sub-brands. openBrand opens
 * the menu and calls loadSubBrands, whose reply fills listView through setupSubBrands. Unless
 * hideSearch is set, the search field keeps the type-1 reply's recommended cars as its tag, and
 * onClick hands them to SearchActivity.startHot.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.ui.SearchActivity;
import com.taldaza.autocar.ui.fragment.view.LoadingStateView;
import com.taldaza.autocar.ui.listviewfilter.GarageAdapter;
import com.taldaza.autocar.ui.listviewfilter.IndexBarView;
import com.taldaza.autocar.ui.listviewfilter.PinnedHeaderListView;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class GarageFragment extends BaseFragment implements OnClickListener, ApiCallback {

	/**
	 * Null after the no-argument constructor; onCreateView then fills it from getActivity() before
	 * any view is inflated.
	 */
	Context context;

	private View rootView;
	public MenuDrawer menuDrawer;
	private RelativeLayout headerContainer;
	private TextView searchView;

	private View sectionHeader;
	private IndexBarView indexBar;
	private View footerView;
	private GarageAdapter filterAdapter;
	private PinnedHeaderListView pinnedListView;

	public RelativeLayout contentLayout;
	public ListView listView;
	private SubBrandAdapter subBrandAdapter;

	/**
	 * Switches loading, empty, error and content over menuDrawer inside headerContainer, for the
	 * type-1 request.
	 */
	private LoadingStateView stateHelper;
	/**
	 * Does the same for the sub-brand list; it stays null until the first openBrand call.
	 */
	private LoadingStateView subBrandState;
	boolean hideSearch = false;

	/**
	 * Passed to every GarageAdapter built in setupCarList, with this fragment as its target.
	 */
	private CarHomeFragment.FilterItemCallback callback = new GarageCallback(this);

	public GarageFragment() {
	}

	/**
	 * Views are inflated with this context; a fragment the system recreates takes its activity.
	 * hideSearch hides the search header and skips binding the search field.
	 */
	public GarageFragment(Context context, boolean hideSearch) {
		this.context = context;
		this.hideSearch = hideSearch;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reached only from a type-1 reply with code 0 and at least one item. A new adapter is built
	 * on each call and also serves as the scroll listener. indexBar gets the same data so that its
	 * index matches the list rows.
	 */
	private void setupCarList(CarFilterData data) {

		filterAdapter = new GarageAdapter(context, callback, hideSearch);
		filterAdapter.setModel(data);

		pinnedListView.setAdapter(filterAdapter);
		pinnedListView.setPinnedHeaderView(sectionHeader);
		indexBar.setup(pinnedListView, data);
		pinnedListView.setIndexBarView(indexBar);
		pinnedListView.addFooterView(footerView);
		pinnedListView.setOnScrollListener(filterAdapter);
	}

	/**
	 * Reached only when a type-2 reply is a non-empty ArrayList. The sub-brand state switches to
	 * content only after the adapter is attached.
	 */
	private void setupSubBrands(ArrayList brands) {

		subBrandAdapter = new SubBrandAdapter(GarageFragment.this, context);
		subBrandAdapter.setData(brands);

		listView.setAdapter(subBrandAdapter);

		subBrandState.showContent();
	}

	/**
	 * subBrandState exists only after openBrand has run, hence the null check. The last argument
	 * embeds brandId, for example "subrand_list_42", so each brand has its own key.
	 */
	final void loadSubBrands(String brandId) {
		if (subBrandState != null)
			subBrandState.showLoading();

		String url = String
				.format("http://api.motorhub.example/app/api/?c=carhome&a=subrandsList&bid=%s",
						brandId);

		ApiRequest task = new ApiRequest(context,
				GarageFragment.this);
		// The type given to setRequestCode and to execute must match. Success and error route on the
		// passed type, but failure routes on getRequestCode().
		task.setRequestCode(2);
		task.execute(context, url, 2, "subrand_list_" + brandId);
	}

	/**
	 * Type 1 with the fixed cache key "car_home"; the reply goes to the type-1 branches of the
	 * callbacks.
	 */
	final void loadCarHome() {

		ApiRequest task = new ApiRequest(context,
				GarageFragment.this);
		task.setRequestCode(1);
		task.execute(context,
				"http://api.motorhub.example/app/api/?c=carhome&a=IndexData",
				1, "car_home");
	}

	/**
	 * Must run after rootView and pinnedListView are inflated: pinnedListView becomes the drawer
	 * content and the sub-brand list its menu. TOUCH_MODE_NONE means touch gestures don't open the
	 * drawer, so the menu shows only through openMenu in openBrand.
	 */
	private void initMenuDrawer() {

		contentLayout = (RelativeLayout) View.inflate(context,
				R.layout.common_listview, null);

		listView = (ListView) findView(contentLayout, R.id.list_view);

		menuDrawer = (MenuDrawer) findView(rootView, R.id.drawer);
		menuDrawer.setMenuView(contentLayout);
		menuDrawer.setContentView(pinnedListView);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
	}

	/**
	 * Type 1 drives the page state and type 2 the sub-brand state; any other type is ignored.
	 */
	@Override
	public void onError(ApiRequest task, int type) {
		if (type == 1)
			showError();
		else if (type == 2)
			subBrandState.showError();
	}

	@Override
	public void onSuccess(ApiRequest task, Object obj, int type) {
		if (type == 1) {
			if (obj instanceof CarFilterData) {
				CarFilterData carData = (CarFilterData) obj;
				// Worked cases: code 0 with 3 items shows content and builds the list; code 0 with
				// 0 items shows empty; a non-zero code, or a reply that isn't CarFilterData, shows
				// error.
				if (carData.code == 0) {
					if (carData.items.size() > 0) {
						showContent();

						// searchView is bound only when hideSearch is false, so the tag is set
						// only then.
						if (!hideSearch)
							searchView.setTag(carData.recommendCars);

						setupCarList(carData);

					} else {
						showEmpty();
					}
				} else {
					showError();
				}
			} else {
				showError();
			}
		} else if (type == 2) {
			if (obj instanceof ArrayList) {
				ArrayList brands = (ArrayList) obj;
				if (brands == null || brands.size() <= 0) {
					// An empty sub-brand list shows the empty state instead of building an
					// adapter.
					subBrandState.showEmpty();
				} else {
					setupSubBrands(brands);
				}
			} else {
				subBrandState.showError();
			}
		}
	}

	public void openBrand(String brandId) {
		// Built lazily because listView and contentLayout exist only after initMenuDrawer. It is
		// built once, on the first call; each brand sets its own retry listener.
		if (subBrandState == null) {
			subBrandState = new LoadingStateView(context, listView,
					contentLayout);
		}
		subBrandState.setOnRetryListener(new BrandRetryListener(this,
				brandId));
		// Keeps the drawer's parent from intercepting the touch stream while the menu opens.
		menuDrawer.getParent().requestDisallowInterceptTouchEvent(true);
		menuDrawer.openMenu();

		this.loadSubBrands(brandId);
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		int type = request.getRequestCode();
		if (type == 1) {
			showError();
		} else if (type == 2) {
			subBrandState.showError();
		}
	}

	public void showEmpty() {

		stateHelper.showEmpty();
	}

	public void showLoading() {

		stateHelper.showLoading();
	}

	public void showError() {

		stateHelper.showError();
	}

	public void showContent() {

		stateHelper.showContent();
	}

	/**
	 * Hides the root view with GONE whenever the fragment isn't the menu-visible one. getView() is
	 * null before onCreateView, hence the check.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters below: pinnedListView and rootView must exist before initMenuDrawer, and
		// stateHelper wraps menuDrawer, so it is built after that call.
		if (context == null) context = getActivity();

		pinnedListView = (PinnedHeaderListView) View.inflate(context,
				R.layout.car_subbrand_list_view, null);
		rootView = View.inflate(context, R.layout.car_menu_drawer, null);
		headerContainer = (RelativeLayout) findView(rootView,
				R.id.list_view_container);
		final ViewGroup header = (ViewGroup) findView(rootView, R.id.filter);
		if (hideSearch) {
			header.setVisibility(View.GONE);
		} else {
			header.setVisibility(View.VISIBLE);
			searchView = (TextView) findView(rootView, R.id.filter_field);
			searchView.setOnClickListener(this);
		}

		this.initMenuDrawer();

		// Inflating with pinnedListView as parent and false takes its layout params without
		// attaching the view.
		sectionHeader = inflater.inflate(R.layout.explosives_header_view,
				pinnedListView, false);

		indexBar = (IndexBarView) inflater.inflate(R.layout.indexbar_view,
				pinnedListView, false);
		footerView = inflater.inflate(R.layout.common_listview_footer_nodata,
				pinnedListView, false);

		stateHelper = new LoadingStateView(context, menuDrawer, headerContainer);
		stateHelper.setOnRetryListener(new RefreshRetryListener(this));

		// Loading is shown before the request goes out, so the reply's state replaces it.
		this.showLoading();
		this.loadCarHome();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_field: {
			// This is the recommendCars list stored in onSuccess; getTag returns null until the
			// type-1 reply has arrived.
			ArrayList keyword = (ArrayList) v.getTag();

			SearchActivity.startHot(context, keyword);
		}
			break;

		default:
			break;
		}
	}
}
