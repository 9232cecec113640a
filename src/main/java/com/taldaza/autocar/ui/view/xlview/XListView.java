package com.taldaza.autocar.ui.view.xlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

/**
 * ListView with pull-to-refresh (XListViewHeader) and load-more (XListViewFooter). It is also the
 * callback of the requests its LoadListener sends, and hands their results on to that listener.
 */
public class XListView extends ListView implements ApiCallback, View.OnClickListener {

	public interface LoadListener {
		/** 1001 asks for the first page, any other value for the next one. */
		void loadPage(int pageType);

		void onDataLoaded(ApiRequest request, Object data, int type);

		void onLoadError(ApiRequest request, Object data, int type);

		void onLoadFailed(ApiRequest request, int type);
	}

	public static final int PAGE_FIRST = 1001;
	private static final int PAGE_NEXT = 1002;

	private XListViewHeader header;
	private XListViewFooter footer;
	private int headerHeight;
	private LoadListener listener;
	private Object pageType;
	private boolean refreshing, loadingMore, pullLoadEnable;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new XListViewHeader(context);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setVisibleHeight(0);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(this);
	}

	public void setLoadListener(LoadListener l) {
		listener = l;
	}

	/** Shows the refreshing header and asks l for the first page. */
	public void startRefresh(LoadListener l) {
		listener = l;
		refreshing = true;
		header.setState(2);
		header.setVisibleHeight(headerHeight);
		setSelection(0);
		l.loadPage(PAGE_FIRST);
	}

	public void setPageType(Object pageType) {
		this.pageType = pageType;
	}

	public Object getPageType() {
		return pageType;
	}

	/** True from startRefresh (or a pull) until stopRefresh. */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setState(0);
		header.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.setState(0);
	}

	public void stopLoad() {
		stopRefresh();
		stopLoadMore();
	}

	public void stopLoadWithError() {
		stopLoad();
	}

	public void showLoadError() {
		stopLoad();
	}

	/** The footer, and with it loading more, shows only while enabled. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer);
			footer.setState(0);
		}
	}

	public void setAdapter(ListAdapter adapter, boolean hasMore) {
		setPullLoadEnable(hasMore);
		setAdapter(adapter);
	}

	private void loadMore() {
		if (pullLoadEnable && !loadingMore && !refreshing) {
			loadingMore = true;
			footer.setState(2);
			listener.loadPage(PAGE_NEXT);
		}
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling down at the top opens the header; past its full height a release refreshes.
			if (!refreshing && getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || dy > 0)) {
				header.setVisibleHeight(header.getVisibleHeight() + (int) (dy / 2));
				header.setState(header.getVisibleHeight() > headerHeight ? 1 : 0);
				setSelection(0);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			if (!refreshing && header.getVisibleHeight() > headerHeight) {
				startRefresh(listener);
			} else if (!refreshing) {
				header.setVisibleHeight(0);
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				loadMore();
			}
		}
		return super.onTouchEvent(ev);
	}

	// Request results go to the listener; a refresh still counts as running while it handles them.
	@Override
	public void onSuccess(ApiRequest request, Object result, int type) {
		listener.onDataLoaded(request, result, type);
		stopLoad();
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		listener.onLoadError(request, task, netStatus);
		stopLoad();
	}

	@Override
	public void onError(ApiRequest request, int type) {
		listener.onLoadFailed(request, type);
		stopLoad();
	}
}
