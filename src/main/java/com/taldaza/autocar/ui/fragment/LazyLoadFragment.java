/*
 * Gives fragments a lazy load hook: loadData runs the first time a view is created after
 * markNeedsLoad, at most once per mark. The constructor sets the first mark. Also supplies
 * findView, a generic helper that casts a lookup to the view type the caller asks for.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public abstract class LazyLoadFragment extends Fragment{
	protected FragmentManager fragmentManager = getFragmentManager();

	/**
	 * Set by the constructor and by markNeedsLoad, and cleared just before loadData runs, so later
	 * view creations skip it.
	 */
	private boolean needsLoad;
	public LazyLoadFragment() {
        markNeedsLoad(); // mark dirty initially
    }
    public void markNeedsLoad() {
        needsLoad = true;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A subclass that overrides onViewCreated must call super for this check to run; both
        // fragments here do.
        if(needsLoad) {
            needsLoad = false;
            loadData();
        }
        super.onViewCreated(view, savedInstanceState);
    }
    public abstract void loadData();
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    public final <V extends View> V findView(View view, int id)
    {
    	try {
                // The cast is unchecked, since the target type comes from the caller's assignment,
                // so a mismatch appears as a ClassCastException where the result is assigned.
                return (V) view.findViewById(id);
            } catch (ClassCastException e) {
                throw e;
            }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
}
