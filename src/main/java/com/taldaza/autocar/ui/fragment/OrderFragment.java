/*
 * Shows a supplied list of orders in a plain ListView and makes no request. A LoadingStateView
 * switches between empty and content. Orders come from the constructor or from setOrders.
 * onCreateView shows whatever list is held at that point. Calling setOrders after the view exists
 * updates the state, and either creates the adapter or notifies the existing one. OrderAdapter is
 * built with the fragment itself, not with the list.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.fragment.view.LoadingStateView;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment {

	private Context context;
	ArrayList orders;
	boolean compact = false;

	private RelativeLayout rootView;
	private ListView listView;
	private OrderAdapter adapter;

	private LoadingStateView stateHelper;

	public OrderFragment() {
	}

	public OrderFragment(Context context, ArrayList orders, boolean compact) {
		this.context = context;
		this.orders = orders;
		this.compact = compact;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and the state view both need context, so it falls back to the activity here.
		if (context == null) context = getActivity();

		rootView = (RelativeLayout) View.inflate(context,
				R.layout.common_listview, null);

		listView = (ListView) findView(rootView, R.id.list_view);

		stateHelper = new LoadingStateView(context, listView, rootView);

		// A null list and an empty list both show the empty state; for example, setOrders(null)
		// does too.
		if (orders == null || orders.size() == 0) {
			stateHelper.showEmpty();
		} else {
			stateHelper.showContent();
			adapter = new OrderAdapter(OrderFragment.this, context);
			
			listView.setAdapter(adapter);
		}

		return rootView;
	}

	public void setOrders(ArrayList orders) {
		this.orders = orders;
		// Before onCreateView the list is only kept; onCreateView shows it.
		if(listView == null)
			return;
		// Guards against a state view that hasn't been created yet.
		if(stateHelper == null)
			stateHelper = new LoadingStateView(context, listView, rootView);
		if (orders == null || orders.size() == 0) {
			stateHelper.showEmpty();
		} else {
			stateHelper.showContent();
			if(adapter == null) {
				adapter = new OrderAdapter(OrderFragment.this, context);
			
				listView.setAdapter(adapter);
			} else {
				// The existing adapter was built with this fragment, so it is notified rather than
				// rebuilt.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefreshComplete() {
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
