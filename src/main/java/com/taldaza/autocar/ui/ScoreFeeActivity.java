/*
 * Lists score packages fetched by a paylist request (code 35) and lets the user type an amount to
 * buy instead. A typed amount is sent to RechargeActivity as a PayInfo, and each row's buy button
 * gets a ScoreFeePayClickListener holding that row's PayInfo. StateView switches between the
 * loading, content, empty and failed states, and its retry reloads the list. When the screen was
 * opened with startForResult (type 1), an OK result for request 1001 is passed back to the caller
 * and the screen closes.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.PayInfo;
import com.taldaza.autocar.model.ScoreListResult;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import java.util.ArrayList;

public class ScoreFeeActivity extends BaseTitleActivity implements
		View.OnClickListener, ApiCallback {

	private StateView stateView;
	private ListView menuList;
	private RelativeLayout menuRoot;
	private ConsumeListAdapter adapter;
	private EditText scoreEdit;
	private TextView payButton;

	public String title;
	private String uid;
	private int type;

	/**
	 * The caller gets the result under request code 1002. Type 1 marks that a payment success
	 * should be returned to it.
	 */
	public static final void startForResult(Activity context, String title,
			String uid) {
		Intent intent = new Intent(context, ScoreFeeActivity.class);
		intent.putExtra("title", title);
		// type为1时，支付成功后带结果返回
		intent.putExtra("type", 1);
		intent.putExtra("uid", uid);
		context.startActivityForResult(intent, 1002);
	}

	/**
	 * No type extra is sent, so type stays 0 and a payment success does not close this screen.
	 */
	public static final void start(Context context, String title, String userId) {
		Intent intent = new Intent(context, ScoreFeeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("uid", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		type = intent.getIntExtra("type", 0);
		if (TextUtils.isEmpty(title)) {
			title = "购买积分";
		}
		uid = intent.getStringExtra("uid");

		initViews();
	}

	/**
	 * The reply is handled in onSuccess as action 35; a network failure shows the failed state
	 * with retry.
	 */
	private void loadPayList() {

		ApiRequest request = new ApiRequest(ScoreFeeActivity.this,
				ScoreFeeActivity.this);
		request.setRequestCode(35);
		String url = "http://api.service.example/app/api/?c=pay&a=paylist";
		request.execute(this, url, 35,
				"pay_list");
	}

	private void initViews() {
		this.setContentView(R.layout.scorefee_layout);
		this.titleCenterText.setText(title);
		setRightButtonVisible(true);
		this.titleRightContainer.setText("消费记录");
		menuRoot = findViewById(clientLayout, R.id.menu_root);
		menuList = findViewById(clientLayout, R.id.menu_listview);
		scoreEdit = findViewById(clientLayout, R.id.score_edit);
		payButton = findViewById(clientLayout, R.id.score_fee2_btn);
		payButton.setOnClickListener(this);
		// StateView switches between the list and its root views. Loading is shown before the
		// first request, so the screen is never blank while waiting.
		stateView = new StateView(this, menuList, menuRoot);
		stateView.setOnRetryListener(new RetryClickListener());
		stateView.showLoading();
		loadPayList();
	}

	private class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			stateView.showLoading();
			loadPayList();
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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightClick() {
		ConsumeActivity.start(this, "消费记录");
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_fee2_btn:
			String scoreString = scoreEdit.getEditableText().toString();
			if (TextUtils.isEmpty(scoreString)) {
				Toast.makeText(ScoreFeeActivity.this, "请输入金额",
						Toast.LENGTH_SHORT).show();
			} else {
				PayInfo info = new PayInfo();
				// The typed text becomes the price. For example, input 50 gives price 50 and the
				// description "购买50积分".
				info.price = Integer.parseInt(scoreString);
				info.description = "购买" + info.price + "积分";
				RechargeActivity.start(this, "支付", info);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 with RESULT_OK counts. In type 0 it is ignored and the user stays on
		// this screen.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			if (type == 1) {
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int action) {
		// Content is shown only for a ScoreListResult with status 0 and at least one item. The
		// first load creates the adapter; a reload after retry swaps its items and notifies.
		if (action == 35) {
			if (result instanceof ScoreListResult) {
				ScoreListResult resultData = (ScoreListResult) result;
				if (resultData.status == 0) {
					if (resultData.items.size() > 0) {
						stateView.showContent();
						if (adapter == null) {
							adapter = new ConsumeListAdapter(this);
							adapter.setItems(resultData.items);
							menuList.setAdapter(adapter);

						} else {
							adapter.setItems(resultData.items);
							adapter.notifyDataSetChanged();
						}
					} else {
						stateView.showEmpty();
					}
				} else {
					stateView.showFailed();
				}
			}
		}
	}

	/**
	 * Any error or network failure shows the failed state, whose retry calls loadPayList again.
	 */
	@Override
	public void onError(ApiRequest request, int action) {
		stateView.showFailed();
	}

	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		stateView.showFailed();
	}

	/**
	 * Keeps the caller's list by reference; setItems does not copy it, so later reloads must call
	 * notifyDataSetChanged.
	 */
	public class ConsumeListAdapter extends BaseAdapter {
		final ScoreFeeActivity activity = ScoreFeeActivity.this;

		public class ItemViewHolder {
			public TextView nameText;
			public TextView priceText;
			public TextView buyButton;
			public ViewGroup root;
		}

		private Context context;

		public ConsumeListAdapter(Context context) {
			this.context = context;
		}

		private ArrayList<PayInfo> items;

		public void setItems(ArrayList<PayInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Returns 0 before setItems has been called, so an empty adapter draws no rows.
			return items == null ? 0 : items.size();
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
			ItemViewHolder holder;
			// New rows inflate the layout and keep their views in a holder tag. Recycled rows
			// reuse that holder and skip the lookups.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = View.inflate(context, R.layout.score_list_item,
						null);
				holder.root = findViewById(convertView,
						R.id.consume_item_root);
				holder.nameText = findViewById(convertView,
						R.id.score_normal_text_name);
				holder.priceText = findViewById(convertView,
						R.id.score_normal_text_price);
				holder.buyButton = findViewById(convertView,
						R.id.score_fee_btn);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			PayInfo info = items.get(position);
			holder.nameText.setText(info.description);
			// For price 30 the text is "¥30元". The span runs from 1 to 3 and colours only "30",
			// leaving the currency sign and unit plain.
			String price = "¥" + info.price + "元";
			SpannableString styledText = new SpannableString(price);
			// 金额数字部分着色
			styledText.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_text_blue2)), 1,
					String.valueOf(info.price).length() + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.priceText.setText(styledText);

			// A new listener is set on every bind, so a recycled row buys the item now shown, not
			// the one it first held.
			holder.buyButton.setOnClickListener(new ScoreFeePayClickListener(
					this, info));
			return convertView;
		}
	}
}
