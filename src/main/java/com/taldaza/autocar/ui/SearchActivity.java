/*
 * Keyword search screen for car series. It opens on a grid of suggestions passed in by the caller:
 * special items or car models, chosen by the isspecial extra. Each edit of the text box sends a
 * search request, and the reply replaces the grid with a result list or an empty notice. Requests
 * go through ApiRequest with this activity as the callback. onSuccess, onFailure and onError
 * compare the keyword stored on the request with the current text, so a reply for an older keyword
 * is dropped. updateViewState is the one switch between the three panels.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.model.SearchResult;
import com.taldaza.autocar.model.SpecialItem;
import com.download.http.ApiRequest;
import com.download.http.ApiCallback;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the close button and as the callback for every ApiRequest it
 * creates.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		ApiCallback {

	public static int MAX_KEYWORD_LENGTH = 10;

	private View rootView;

	/**
	 * Set once in onCreate from the isspecial extra and read afterwards to choose the endpoint,
	 * request code and grid data; only the list matching this flag is filled.
	 */
	boolean isSpecial;

	private EditText searchEdit;
	private TextView searchButton;

	private ViewGroup hotContainer; // 热门容器
	private GridView gridView; // 热门列表

	private ViewGroup emptyContainer; // 空白容器
	private ListView listView;

	/** 热门搜索关键词 */
	private ArrayList<CarFilterData.CarModel> hotList;

	/** 热门搜索重点车系 */
	private ArrayList<SpecialItem> specialList;

	/** 热门搜索关键词适配器 */
	private KeywordGridAdapter gridAdapter;

	/** 搜索结果适配器 */
	private HotKeywordListAdapter listAdapter;

	/** 搜索过重点关键字 */
	public static void startSpecial(Context from,
			ArrayList<SpecialItem> hotList, boolean special) {
		// The list goes in as a Serializable extra, so SpecialItem entries must be serializable;
		// onCreate reads it back only when special is true.
		Intent mIntent = new Intent(from, SearchActivity.class);
		mIntent.putExtra("speciallist", hotList);
		mIntent.putExtra("isspecial", special);
		from.startActivity(mIntent);
	}

	/** 搜索过普通关键字 */
	public static void startHot(Context from,
			ArrayList<CarFilterData.CarModel> hotList) {
		// Always marks the search as non-special, so onCreate reads hotlist and ignores any
		// speciallist.
		Intent mIntent = new Intent(from, SearchActivity.class);
		mIntent.putExtra("isspecial", false);
		mIntent.putExtra("hotlist", hotList);
		from.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		// Defaults to false when the extra is absent, so an intent from neither launcher lands in
		// car-model mode with a null hotList, which the grid adapter counts as zero entries.
		isSpecial = mIntent.getBooleanExtra("isspecial", false);
		if (isSpecial) {
			specialList = (ArrayList<SpecialItem>) mIntent
					.getSerializableExtra("speciallist");
		} else {
			hotList = (ArrayList<CarFilterData.CarModel>) mIntent
					.getSerializableExtra("hotlist");
		}

		// Kept in rootView because every later view lookup in onCreate goes through
		// findViewById(rootView, ...).
		rootView = LayoutInflater.from(this).inflate(R.layout.search_layout,
				null);
		setContentView(rootView);

		searchEdit = findViewById(rootView, R.id.search_edit_eidt);
		// The watcher drives the whole search flow: each text change either returns to the
		// suggestion grid (empty text) or calls searchKeyword.
		searchEdit.addTextChangedListener(new SearchTextWatcher());

		searchButton = findViewById(rootView, R.id.search_edit_btn);
		// The button beside the box closes the screen (see onClick) instead of starting a search.
		searchButton.setOnClickListener(this);

		hotContainer = findViewById(rootView,
				R.id.search_hot_container);
		gridView = findViewById(rootView, R.id.search_gridview);

		emptyContainer = findViewById(rootView,
				R.id.search_empty_container);
		listView = findViewById(rootView, R.id.search_listview);

		// Starts on the suggestion grid, which also builds the grid adapter from the list read
		// above, so the extras must be read before this call.
		updateViewState(0);
	}

	/**
	 * 执行关键字搜索，向服务器发送HTTP请求
	 */
	private void searchKeyword(String keyword) {
		if (isSpecial) {
			// URLEncoder.encode percent-encodes the text for the query string, for example a space
			// becomes "+"; the one-argument form uses the platform default charset.
			String encodedKeyword = URLEncoder.encode(keyword);
			String url = "http://api.example/app/api/?c=special&a=search&keyword=%s";
			url = String.format(url, encodedKeyword);

			// 请求类型 19：重点关键字搜索
			ApiRequest request = new ApiRequest(this, this);
			request.setRequestCode(19);
			// The raw keyword, not the encoded one, is stored on the request so the callbacks can
			// compare it with the text box.
			request.setKeyword(keyword);
			// The third argument repeats the request type. onSuccess handles only 7 and 19.
			request.execute(this, url, 19,
					"search_keyword_special_" + encodedKeyword);
		} else {
			String encodedKeyword = URLEncoder.encode(keyword);
			String url = "http://api.example/app/api/?c=carhome&a=search&search_type=%s&search_value=%s";
			url = String.format(url, "keyword", encodedKeyword);

			// 请求类型 7：普通关键字搜索
			ApiRequest request = new ApiRequest(this, this);
			request.setRequestCode(7);
			request.setKeyword(keyword);
			// The last argument is built from the encoded keyword with a prefix that differs from
			// the special branch, so the two modes never produce the same string for one keyword.
			request.execute(this, url, 7,
					"search_keyword_" + encodedKeyword);
		}
	}

	/**
	 * 更新UI状态，0 - 热门关键词 1 - 无搜索结果 2 - 有搜索结果
	 */
	private void updateViewState(int viewState) {
		// Any value other than 0 or 1 falls through to the result list; only state 0 touches the
		// grid adapter.
		if (viewState == 0) {
			hotContainer.setVisibility(View.VISIBLE);
			emptyContainer.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

			// Runs again each time the user clears the box back to empty.
			setupGridAdapter();
		} else if (viewState == 1) {
			hotContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			hotContainer.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void setupGridAdapter() {
		// Created once, on the first state 0 in onCreate, and bound to whichever list matches
		// isSpecial; later calls only invalidate it, so the grid redraws from the same list
		// references.
		if (gridAdapter == null) {
			gridAdapter = new KeywordGridAdapter(this, isSpecial);
			if (isSpecial) {
				gridAdapter.setSpecialItems(specialList);
			} else {
				gridAdapter.setKeywords(hotList);
			}
			gridView.setAdapter(gridAdapter);
		} else {
			gridAdapter.notifyDataSetInvalidated();
		}
	}

	private void showSearchResults(SearchResult result) {
		// Created lazily on the first successful search; later results reuse this adapter and
		// notifyDataSetChanged makes the ListView rebuild its rows.
		if (listAdapter == null) {
			listAdapter = new HotKeywordListAdapter(this);
			listAdapter.setSearchResult(result);
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.setSearchResult(result);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack like the close button; returning true stops the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_edit_btn:
			goBack();
			break;

		default:
			break;
		}
	}

	public void goBack() {
		finish();
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		showEmpty(request);
	}

	@Override
	public void onError(ApiRequest request, int code) {
		showEmpty(request);
	}

	/**
	 * Shows the empty notice only if the failed request is for the text still in the box; a
	 * failure for an older keyword, or a request with an empty keyword, leaves the current panel
	 * alone.
	 */
	private void showEmpty(ApiRequest request) {
		String keyword = request.getKeyword();
		String edit = searchEdit.getText().toString();
		if (!TextUtils.isEmpty(keyword) && keyword.equals(edit)) {
			// 当前搜索结束时，输入框的值还没有改变
			updateViewState(1);
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int code) {
		// Replies with any other request code are ignored entirely.
		if (code == 7 || code == 19) {
			String keyword = request.getKeyword();
			String edit = searchEdit.getText().toString();
			// For example, typing "a" then "ab" sends two requests; if the "a" reply arrives while
			// the box holds "ab", this check fails and the reply is dropped.
			if (!TextUtils.isEmpty(keyword) && keyword.equals(edit)) {
				// 当前搜索结束时，输入框的值还没有改变
				if (result instanceof SearchResult) {
					SearchResult searchResult = (SearchResult) result;
					// A search counts as found only with code 0 and at least one car; a
					// non-SearchResult object, a nonzero code or an empty car list all fall
					// through to the empty notice.
					if (searchResult.code == 0 && searchResult.cars.size() > 0) {
						updateViewState(2);
						showSearchResults(searchResult);
						return;
					}
				}

				updateViewState(1);
			}
		}
	}

	/**
	 * The EditText calls beforeTextChanged ahead of afterTextChanged for each edit, so temp is
	 * always set before afterTextChanged reads its length.
	 */
	public class SearchTextWatcher implements TextWatcher {
		private final int maxLength = 10;
		private int selectionStart;
		private int selectionEnd;

		CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor is captured first so the over-length branch can cut relative to where the
			// user was typing.
			selectionStart = searchEdit.getSelectionStart();
			selectionEnd = searchEdit.getSelectionEnd();
			String text = searchEdit.getEditableText().toString();
			// Empty text returns to the grid without a request; any other text is searched,
			// including text over the limit before it is trimmed below.
			if (text.length() <= 0) {
				updateViewState(0);
			} else {
				searchKeyword(text);
			}
			if (temp.length() > maxLength) {
				Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！",
						Toast.LENGTH_LONG).show();
				// Removes the character just before the cursor plus any selected range; for
				// example, with the cursor at 11 and no selection, index 10 is deleted.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				searchEdit.setText(s);
				searchEdit.setSelection(tempSelection);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
			String edit = searchEdit.getEditableText().toString();
			Log.e("devuser", "beforeTextChanged--temp:" + temp);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String edit = searchEdit.getEditableText().toString();
			Log.w("devuser", "onTextChanged--edit:" + edit);
		}
	}

	/** 搜索结果列表适配器 */
	public class HotKeywordListAdapter extends BaseAdapter {
		final SearchActivity activity = SearchActivity.this;

		public Context context;

		public SearchResult searchResult;

		public void setSearchResult(SearchResult searchResult) {
			this.searchResult = searchResult;
		}

		public HotKeywordListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Zero until setSearchResult gives a non-null result; getView reads searchResult
			// without a null check and relies on this.
			return searchResult != null ? searchResult.cars.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and click listener are set again on each call; a
			// reused row then shows and opens the car at its new position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.search_list_item,
						null);
			}

			SeriesItem car = searchResult.cars.get(position);

			TextView name = findViewById(convertView,
					R.id.search_list_text);
			name.setText(car.cname);

			name.setOnClickListener(new SearchItemClickListener(this, car));

			return convertView;
		}

	}

	/** 搜索关键字适配器 */
	public class KeywordGridAdapter extends BaseAdapter {

		public Context context;
		/**
		 * Fixed at construction from the activity's isSpecial; getView uses it to choose between
		 * specialItems and keywords.
		 */
		private boolean isSpecialMode;

		public KeywordGridAdapter(Context context, boolean isSpecialMode) {
			this.context = context;
			this.isSpecialMode = isSpecialMode;
		}

		private ArrayList<SpecialItem> specialItems;

		public void setSpecialItems(ArrayList<SpecialItem> specialItems) {
			this.specialItems = specialItems;
		}

		public void setKeywords(ArrayList<CarFilterData.CarModel> keywords) {
			this.keywords = keywords;
		}

		public ArrayList<CarFilterData.CarModel> keywords;

		@Override
		public int getCount() {
			// In special mode the count comes from the activity's specialList, the same list
			// setupGridAdapter hands to setSpecialItems.
			return isSpecialMode && specialList != null ? specialList.size()
					: keywords != null ? keywords.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.search_grid_item,
						null);
			}

			TextView name = findViewById(convertView,
					R.id.search_gird_text);

			// Special items and car models get different click listener types, so a tapped
			// suggestion is handled differently in each mode.
			if (isSpecialMode) {
				SpecialItem item = specialItems.get(position);
				name.setText(item.name);

				name.setOnClickListener(new SearchFilterClickListener(this,
						item));
			} else {
				CarFilterData.CarModel item = keywords.get(position);
				name.setText(item.name);

				name.setOnClickListener(new SearchDetailClickListener(this,
						item));
			}

			return convertView;
		}
	}
}
