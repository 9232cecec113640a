package com.taldaza.autocar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public abstract class BaseFragment extends Fragment {

	private boolean needsInit;
	protected FragmentManager fragmentManager;

	public BaseFragment() {
		fragmentManager = getFragmentManager();
		setNeedsInit();
	}

	/**
	 * Finds a view by specified id in the passed in root view.
	 * 
	 * @param root
	 *            to obtain view from
	 * @param id
	 *            to find in the root view
	 * @return found view specified by the id, or null if there is none
	 */
	public final View findView(View root, int id) {
		try {
			return root.findViewById(id);
		} catch (ClassCastException cce) {
			throw cce;
		}
	}

	public void setNeedsInit() {
		needsInit = true;
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
	}

	public void onRefreshComplete() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// loadData runs once per setNeedsInit, on the first view creation after it, and before the
		// framework's onViewCreated. Recreated views skip it unless the flag is set again.
		if (needsInit) {
			needsInit = false;
			loadData();
		}
		super.onViewCreated(view, savedInstanceState);
	}

}
