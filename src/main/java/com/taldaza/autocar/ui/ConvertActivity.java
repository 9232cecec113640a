/*
 * Shows one gift's details and lets the user exchange points for it. Creation reads the gift id,
 * shows a loading state and requests the gift with request code 28; a good reply fills the views
 * through bindGift, and a failed one switches the state view to error with retry. The plus and
 * minus buttons keep buyCount between 1 and the gift's maximum and update the total. The login
 * screen and the date and time pickers return through onActivityResult, which stores the chosen
 * values in fields that submitExchange adds to the purchase request (code 29). That reply is
 * routed by its result code to a toast or a dialog.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.ExchangeResult;
import com.taldaza.autocar.model.GiftInfo;
import com.taldaza.autocar.model.PictureListData;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.fragment.view.DynamicHeightImageView;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

/**
 * 礼品兑换页面
 */
public class ConvertActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback {
	/**
	 * Covers rootLayout with loading, empty and error states; its retry listener repeats the gift
	 * request.
	 */
	private StateView loadingView;
	private String title;
	private String giftId;
	private ViewGroup rootLayout;
	/**
	 * Gift from the code 28 reply; the count, picture, picker and exchange steps all read it, so
	 * they depend on a successful load having happened.
	 */
	private GiftInfo gift;
	
	private DynamicHeightImageView prevImage;
	private TextView prevImageText;
	private TextView prevText;
	private TextView maxExchangeTip;
	private TextView chooseTip;
	private Button decreaseButton;
	private Button increaseButton;
	private TextView countText;
	private TextView dateText;
	private TextView timeText;
	private WebView descWebView;
	private TextView bottomText;
	private Button bottomButton;
	
	/**
	 * User loaded from preferences when exchanging; its userId goes into the purchase URL and the
	 * reload after a successful exchange.
	 */
	UserInfo user;
	/**
	 * Quantity to buy. It is reset to 1 whenever a gift is bound, and the plus and minus buttons
	 * keep it between 1 and the gift's maximum.
	 */
	private int buyCount = 1;
	
	/**
	 * Puts the title and gift id in as extras; the id is needed to build both request URLs.
	 */
	public static final void start(Context ctx, String title, String id) {
		Intent intent = new Intent(ctx, ConvertActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("gift_id", id);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		this.title = intent.getStringExtra("title");
		this.giftId = intent.getStringExtra("gift_id");
		
		this.title = "兑换";
		
		initViews();
	}
	
	/**
	 * 初始化所有的控件 
	 */
	private void initViews() {
		setContentView(R.layout.convert_layout);
		
		titleCenterText.setText(title);
		
		rootLayout = findViewById(clientLayout, R.id.convert_root);
		prevImage = findViewById(clientLayout, R.id.convert_prev_img);
		prevImageText = findViewById(clientLayout, R.id.convert_prev_img_text);
		prevText = findViewById(clientLayout, R.id.convert_prev_text);
		maxExchangeTip = findViewById(clientLayout, R.id.convert_fenshu_tip);
		chooseTip = findViewById(clientLayout, R.id.convert_choose_tip);
		decreaseButton = findViewById(clientLayout, R.id.convert_choose_redius);
		increaseButton = findViewById(clientLayout, R.id.convert_choose_add);
		countText = findViewById(clientLayout, R.id.convert_choose_text);
		dateText = findViewById(clientLayout, R.id.convert_date_text);
		timeText = findViewById(clientLayout, R.id.convert_time_text);
		descWebView = findViewById(clientLayout, R.id.convert_desc_webview);
		bottomText = findViewById(clientLayout, R.id.convert_bottom_text);
		bottomButton = findViewById(clientLayout, R.id.convert_bottom_btn);
		
		prevImage.setOnClickListener(this);
		prevImageText.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		dateText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		
		// The state view needs the root to cover and the client layout as its container; loading
		// is shown before the request so the screen has a state while it waits.
		loadingView = new StateView(this, rootLayout, (RelativeLayout)clientLayout);
		loadingView.setOnRetryListener(new RetryListener());
		loadingView.showLoading();
		
		loadGiftInfo();
	}
	
	/**
	 * Retry from the error state shows loading again and repeats the same gift request.
	 */
	private class RetryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			loadingView.showLoading();
			loadGiftInfo();
		}
	}
	
	/**
	 * 获取礼品详情
	 */
	private void loadGiftInfo() {
		// Request code 28 marks the detail load, and the callbacks use it to tell this reply apart
		// from the purchase reply (29).
		String url = String.format("http://api.shop.example/app/api/?c=gift&a=giftInfo&gift_id=%s", this.giftId);
		ApiRequest req = new ApiRequest(this, this);
		req.setRequestCode(28);
		req.execute(this, url, 28, "", 1);
	}
	
	private void exchange() {
		// The user is reloaded on each tap. Without a saved user the login screen opens, and
		// submitExchange runs only once onActivityResult reports a successful login (1001).
		user = PreferenceHelper.loadUserInfo(this);
		if (user == null) {
			LoginActivity.startForResult(this, "");
		} else {
			submitExchange();
		}
	}
	
	private void submitExchange() {
		showProgress();
		
		String uid = "";
		if (user != null) {
			uid = user.userId;
		}
		// Sends the gift id, user id, quantity and the gift's type id; an empty uid is sent when
		// no user is loaded.
		String url = String.format("http://api.shop.example/app/api/?c=gift&a=buyGift&gift_id=%s&user_id=%s&buy_num=%s&gift_type_id=%s",
			this.giftId, uid, this.buyCount, gift.giftTypeId);
		// A chosen time slot takes precedence: its day is sent, with start and end only when both
		// exist; otherwise the date from the date picker, if any, is sent as day.
		if (!TextUtils.isEmpty(day)) {
			url = url + "&day=" + day;
			if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
				url = url + "&start_time=" + startTime;
				url = url + "&end_time=" + endTime;
			}
		} else {
			if (!TextUtils.isEmpty(selectedDate)) {
				url = url + "&day=" + selectedDate;
			}
		}
		
		ApiRequest req = new ApiRequest(this, this);
		req.setRequestCode(29);
		req.execute(this, url, 29, "", 1);
	}
	
	/**
	 * Dialog for the purchase request; hideProgress nulls it, so a second hide does nothing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Reset to false on each showProgress; the dialog is cancelable and its cancel listener is
	 * given this activity.
	 */
	boolean progressCancelled;
	
	private void showProgress() {
		progressCancelled = false;
		progressDialog = ProgressDialog.show(this, null, "正在请求...", true, true, new ConvertCancelListener(this));
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 获取数据成功后, 渲染界面
	 */
	private void bindGift(GiftInfo info) {
		// image
		prevImage.setHeightRatio(0.5);
		Glide.with(this).load(info.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(prevImage);
		// The picture badge shows only for more than one picture; for example, 4 gives "4张图片".
		if (info.pictureCount > 1) {
			prevImageText.setVisibility(View.VISIBLE);
			prevImageText.setText(info.pictureCount + "张图片");
		} else {
			prevImageText.setVisibility(View.GONE);
		}
		prevText.setText(info.name);
		buyCount = 1;
		countText.setText("" + buyCount);
		
		// A missing or non-numeric maximum falls back to 1, which disables both buttons. Otherwise
		// minus starts disabled because the count begins at 1.
		int maxBuy = 1;
		try {
			maxBuy = Integer.parseInt(info.maxCount);
		} catch(Exception e) {
			// Nothing todo
		}
		if (maxBuy <= 1) {
			decreaseButton.setEnabled(false);
			increaseButton.setEnabled(false);
		} else {
			decreaseButton.setEnabled(false);
			increaseButton.setEnabled(true);
		}
		
		// 最多兑换几份
		maxExchangeTip.setText("最多兑换" + info.maxCount + "份");
		// requireDate 是1则表示要选择具体日期
		if ("1".equals(info.requireDate)) {
			dateText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			dateText.setText("选择日期");
		} else {
			// isTime为1且timeSlots有值时, 要选择时间
			if ("1".equals(info.isTime) && info.timeSlots.size() > 0) {
				dateText.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
				timeText.setText("选择时间");
			} else {
				dateText.setVisibility(View.GONE);
				timeText.setVisibility(View.GONE);
			}
		}
		
		WebSettings settings = descWebView.getSettings();
		// JavaScript stays off; the server's HTML description is wrapped in a div so long words
		// wrap instead of widening the page.
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDefaultTextEncodingName("UTF-8");
		// An empty description is hidden with INVISIBLE, so the view keeps its layout space.
		if (TextUtils.isEmpty(info.description)) {
			descWebView.setVisibility(View.INVISIBLE);
		} else {
			descWebView.setVisibility(View.VISIBLE);
			String content = "<div style=\"word-wrap:break-word\">" + info.description + "</div>";
			descWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
		
		// 单价
		bottomText.setText(info.price);
	}
	
	/**
	 * 调整兑换数量
	 */
	private void updateCount(int count) {
		countText.setText("" + count);
		
		// The total is unit price times count: price "50" with count 3 shows 150. The price must
		// parse as an integer here.
		int price = Integer.parseInt(gift.price);
		bottomText.setText("" + price * count);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the static picture data that a picture click sets before opening the detail
		// screen, so it does not outlive that visit.
		PictureListActivity.pictureResult = null;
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
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.convert_prev_img:
			case R.id.convert_prev_img_text: {
				// 见图片列表, 每页30张
				PictureListActivity.pictureResult = new PictureListData();
				PictureListActivity.pictureResult.total = gift.pictureCount;
				// Pages hold 30 pictures, rounded up: 65 pictures give 65/30 = 2, plus 1 for the
				// remainder of 5, so 3 pages.
				int pagecount = gift.pictureCount/30;
				if (gift.pictureCount % 30 > 0) {
					++pagecount;
				}
				PictureListActivity.pictureResult.totalPages = pagecount;
				PictureDetailActivity.startFind(this, this.giftId, 0, true);
				break;
			} 
			case R.id.convert_choose_redius: {
				// Minus stops at 1 and disables itself there; any decrease leaves room below the
				// maximum, so plus is enabled again.
				--buyCount;
				this.increaseButton.setEnabled(true);
				if (buyCount <= 1) {
					buyCount = 1;
					this.decreaseButton.setEnabled(false);
				}
				
				updateCount(buyCount);
				break;
			} 
			case R.id.convert_choose_add: {
				++buyCount;
				this.decreaseButton.setEnabled(true);
				// Plus disables itself once the count reaches the maximum; with a maximum of 3,
				// the second tap goes from 2 to 3 and disables it.
				int maxCount = Integer.parseInt(gift.maxCount);
				if (buyCount >= maxCount) {
					this.increaseButton.setEnabled(false);
				}
				
				updateCount(buyCount);
				break;
			} 
			case R.id.convert_date_text: {
				// 选择日期
				DateActivity.start(this, "选择日期", gift);
				break;
			} 
			case R.id.convert_time_text: {
				// 选择时间
				TimeActivity.start(this, "", gift);
				break;
			} 
			case R.id.convert_bottom_btn: {
				exchange(); // 兑换
				break;
			}
		}
	}
	
	/**
	 * Picker results: selectedDate comes from the date picker, and day, startTime and endTime come
	 * from a time slot. All stay null until chosen and are read by submitExchange.
	 */
	private String selectedDate;
	private String day;
	private String startTime;
	private String endTime;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login reloads the user and goes on with the exchange that was waiting for
		// it.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			user = PreferenceHelper.loadUserInfo(this);
			submitExchange();
		} else if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			// The prefix "选择日期：" is five characters, so the colour span from index 5 to the end
			// covers only the chosen value.
			selectedDate = data.getStringExtra("date");
			String text = "选择日期：" + selectedDate;
			SpannableString span = new SpannableString(text);
			int fore = this.getResources().getColor(R.color.color_text_blue2);
			
			ForegroundColorSpan fcSpan = new ForegroundColorSpan(fore);
			span.setSpan(fcSpan, 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			dateText.setText(span);
		} else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
			GiftInfo.GiftTimeSlot slot = (GiftInfo.GiftTimeSlot)data.getSerializableExtra("timeinfo");
			// The slot fields are kept for the purchase URL and shown as "day start-end" after the
			// same five-character prefix.
			day = slot.day;
			startTime = slot.startTime;
			endTime = slot.endTime;
			String slotText = day + " " + startTime + "-" + endTime;
			String text = "选择时间：" + slotText;
			SpannableString span = new SpannableString(text);
			int fore = this.getResources().getColor(R.color.color_text_blue2);
			ForegroundColorSpan fcSpan = new ForegroundColorSpan(fore);
			span.setSpan(fcSpan, 5, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			timeText.setText(span);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onFailure(ApiRequest req, Object task, int netStatus) {
		// Only the detail load (28) uses the state view's error screen; purchase failures hide the
		// progress dialog and show a toast.
		if (req.getRequestCode() == 28) {
			loadingView.showError();
		} else {
			hideProgress();
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onError(ApiRequest req, int tag) {
		// onError splits the same way but tests the tag instead of the request code.
		if (tag == 28) {
			loadingView.showError();
		} else {
			hideProgress();
			Toast.makeText(this, "兑换失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onSuccess(ApiRequest req, Object result, int tag) {
		if (tag == 28) {
			if (result instanceof GiftInfo) {
				gift = (GiftInfo)result;
				// A non-zero code in the gift reply shows the empty state; a reply of another type
				// shows the error state.
				if (gift.code == 0) {
					loadingView.showContent();
					bindGift(gift);
				} else {
					loadingView.showEmpty();
				}
			} else {
				loadingView.showError();
			}
		} else if (tag == 29) {
			hideProgress();
			if (result instanceof ExchangeResult) {
				ExchangeResult ret = (ExchangeResult)result;
				// Code 0 opens the success dialog and 15 the recharge dialog; 4 asks for a date or
				// time, and every other code shows the server's message.
				if (ret.code == 0) {
					showExchangeDialog(1, ret);
				} else if (ret.code == 4) {
					Toast.makeText(this, "请选择日期或时间", Toast.LENGTH_SHORT).show();
				} else if (ret.code == 11) {
					Toast.makeText(this, ret.message, Toast.LENGTH_SHORT).show();
				} else if (ret.code == 12) {
					Toast.makeText(this, ret.message, Toast.LENGTH_SHORT).show();
				} else if (ret.code == 13) {
					Toast.makeText(this, ret.message, Toast.LENGTH_SHORT).show();
				} else if (ret.code == 14) {
					Toast.makeText(this, ret.message, Toast.LENGTH_SHORT).show();
				} else if (ret.code == 15) {
					showExchangeDialog(2, ret);
				} else {
					Toast.makeText(this, ret.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "兑换失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private void showExchangeDialog(int type, ExchangeResult data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String button = "";
		if (type == 1) {
			// Points spent are the unit price times buyCount, so 50 × 2 gives 100; the user is
			// then reloaded by id through LoginManager.
			builder.setMessage("兑换成功，消耗" + (Integer.parseInt(gift.price) * this.buyCount) + "积分");
			button = "确定";
			// 刷新用户信息
			LoginManager.getInstance().loadUser(this, user.userId);
		} else if (type == 2) {
			builder.setMessage("积分不够，请先去充值");
			button = "去充值";
		}
		// The type and the reply are passed to ConvertClickListener, which handles the button
		// press.
		builder.setPositiveButton(button, new ConvertClickListener(this, type, data));
		builder.show();
	}
}
