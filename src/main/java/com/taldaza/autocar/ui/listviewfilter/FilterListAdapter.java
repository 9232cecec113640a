/*
 * Feeds a pinned-section list with exactly two rows: a title row at position 0 and one data row at
 * position 1 that lays every item of the car list response side by side as columns of eight cells.
 * Labels and item keys come from the sections table given at construction, and the response
 * arrives later through setDataSource. The adapter is also the list's scroll listener, updating
 * its pinned header and index bar, and it links each built data row's horizontal scroll view to
 * the shared header scroll view.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarListResponse;
import com.taldaza.autocar.ui.fragment.view.MyHScrollView;

import java.util.HashMap;

public class FilterListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedSectionAdapter {

	/**
	 * Views of the data row, looked up once and stored as its tag; cellViews is indexed
	 * [cell][item], matching the eight cells of each item column.
	 */
	class ViewHolder {
		public MyHScrollView scrollView;
		public LinearLayout headerLinear;

		public ViewGroup[] rowViews;
		public TextView[][] cellViews;
		public ViewGroup titleContainer;
	}

	private Context context;
	private LayoutInflater inflater;
	private String[][] sections;
	private MyHScrollView headerScroll;
	private CarListResponse dataSource;

	/**
	 * sections needs at least nine rows: getView reads entry 3 of rows 1 to 6 and row 8 as item
	 * keys, and entry 0 of row 0 as the title.
	 */
	public FilterListAdapter(Context context, MyHScrollView headerScroll, String[][] sections) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.sections = sections;
		this.headerScroll = headerScroll;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}

		// The index bar stays hidden only while position 0 is the first visible row and its top is
		// not above the list's top edge, or no child is laid out yet; any further scroll shows it.
		if (firstVisibleItem == 0) {
			View firstView = view.getChildAt(0);
			if (firstView != null && firstView.getTop() < 0) {
				((PinnedHeaderListView) view).setIndexBarVisibility(true);
			} else {
				((PinnedHeaderListView) view).setIndexBarVisibility(false);
			}
		} else {
			((PinnedHeaderListView) view).setIndexBarVisibility(true);
		}
	}

	/**
	 * Must be called before position 1 is first built, because the data row sizes its arrays from
	 * dataSource.items and reads each item map.
	 */
	public void setDataSource(CarListResponse dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// Fixed at two rows whatever the item count: position 0 is the title row and position 1
		// the data row.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 1;
		}
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = this.inflater;

		long startTime = System.currentTimeMillis();
		int viewType = getItemViewType(position);
		if(viewType == 1) {// header
			// A title view is reused only when its tag is the Integer 1 set below; otherwise a
			// fresh garage_section_item is inflated and tagged.
			boolean reuse = convertView != null && convertView.getTag() != null && (Integer) convertView.getTag() == 1;
			if (!reuse) {
				convertView = inflater.inflate(R.layout.garage_section_item, null);
				convertView.setTag(1);
			}
			TextView text = (TextView) convertView.findViewById(R.id.row_title);
			text.setText(sections[position][0]);
		}else if (viewType == 0) {

			if (convertView == null) {
				ViewHolder holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.info_client_item, null);

				holder.titleContainer = (ViewGroup) convertView.findViewById(R.id.info_list_title_container);
				holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.info_head_scrollview);
				holder.headerLinear = (LinearLayout) convertView.findViewById(R.id.info_head_scroll_linear);
				// Both arrays are sized by item count; with 5 items, rowViews holds 5 columns and
				// cellViews is 8 by 5.
				holder.rowViews = new ViewGroup[dataSource.items.size()];
				holder.cellViews = new TextView[8][dataSource.items.size()];

				initHolderViews(holder);
				// Mirrors horizontal scrolls of the shared header onto this row's scroll view.
				this.headerScroll.setScrollListener(new ScrollSyncListener(holder.scrollView));

				convertView.setTag(holder);

				// 数据
				for (int j = 0; j < holder.rowViews.length; j++) {
					HashMap<String, String> item = dataSource.items.get(j);

					// Cell c of item j shows that item's value under key sections[c+1][3], so cell
					// 0 uses sections[1][3]; a missing key gives empty text.
					holder.cellViews[0][j].setText(item.get(sections[1][3]));
					holder.cellViews[1][j].setText(item.get(sections[2][3]));
					holder.cellViews[2][j].setText(item.get(sections[3][3]));
					holder.cellViews[3][j].setText(item.get(sections[4][3]));
					holder.cellViews[4][j].setText(item.get(sections[5][3]));
					holder.cellViews[5][j].setText(item.get(sections[6][3]));
					holder.cellViews[6][j].setText("——");
					holder.cellViews[7][j].setText(item.get(sections[8][3]));
				}
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
		}

		Log.d("devlog", "getview--spacetime:" + (System.currentTimeMillis() - startTime));

		return convertView;
	}

	/** 为每一行创建列视图并加入横向滚动容器 */
	private void initHolderViews(ViewHolder holder) {
		// 数据
		for (int j = 0; j < holder.rowViews.length; j++) {
			// View父容器
			holder.rowViews[j] = (ViewGroup) View.inflate(context, R.layout.info_list3_item, null);

			// 所有列
			holder.cellViews[0][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text1);
			holder.cellViews[1][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text2);
			holder.cellViews[2][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text3);
			holder.cellViews[3][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text4);
			holder.cellViews[4][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text5);
			holder.cellViews[5][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text6);
			holder.cellViews[6][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text7);
			holder.cellViews[7][j] = (TextView) holder.rowViews[j].findViewById(R.id.info_list_title_text8);

			// Each item column gets the fixed width info_item_width and is appended to
			// headerLinear in item order, left to right.
			int innerWidth = (int) context.getResources().getDimension(R.dimen.info_item_width);
			int ncellHeight = (int) context.getResources().getDimension(R.dimen.info_client_item_height);
			int totalHeight = ncellHeight * 8;

			// container的宽度
			holder.headerLinear.addView(holder.rowViews[j], new LinearLayout.LayoutParams(innerWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Because getCount is fixed at 2, only a negative position maps to section 0.
		if (getCount() == 0 || position < 0)
			return 0;
		return 1;
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView headerView = (TextView) v;

		// Prefers entry 1 of the section row and falls back to entry 0 when entry 1 is null or
		// empty; v must be a TextView.
		headerView.setText(TextUtils.isEmpty(sections[position][1])?sections[position][0]:sections[position][1]);
	}

	/** 滚动同步 */
	class ScrollSyncListener implements MyHScrollView.ScrollListener {
		MyHScrollView scroller;

		public ScrollSyncListener(MyHScrollView scrollView) {
			this.scroller = scrollView;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Scrolls the row to the header's new offsets with animation, so a drag on the header
			// moves the row columns by the same amount.
			this.scroller.smoothScrollTo(l, t);
		}
	}
}
