/*
 * Shows one gift order fetched by id. onCreate reads the title and order id from the intent and
 * the saved user, builds the views, shows a loading state and requests the order detail. The
 * ApiCallback methods move the StateView to content or error. A response with code 0 goes to
 * bindOrder, which fills the header image, text rows, status label, refund button and HTML
 * description. A retry tap repeats the load, while deleteOrder sends a separate refund request
 * whose response goes to a RefundCallback instead of this activity.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.OrderDetail;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class OrderDetailActivity extends BaseTitleActivity
        implements View.OnClickListener, ApiCallback {

    /**
     * Started for a result with request code 2121, so the caller's onActivityResult sees it when
     * this screen finishes.
     */
    public static final void start(Activity activity, String title, String orderid) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("orderid", orderid);
        activity.startActivityForResult(intent, 2121);
    }

    private RelativeLayout rootLayout;
    private StateView statusView;
    public String title;
    public String orderId;

    private ViewGroup clientContainer;
    private ImageView headImage;
    private TextView headTitle;
    private TextView headStatus;
    private Button actionButton;
    private TextView orderNumberText;
    private TextView checkInTimeText;
    private TextView exchangeTimeText;
    private TextView pointsText;
    private WebView descWebView;

    public UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Falls back to a fixed heading when the caller passed a null or empty title.
        if (TextUtils.isEmpty(title)) {
            title = "订单详情";
        }
        orderId = intent.getStringExtra("orderid");
        // Must come before initViews, because the first request is sent from initViews and reads
        // userInfo.userId.
        userInfo = PreferenceHelper.loadUserInfo(this);
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.order_detail_layout);

        titleCenterText.setText(title);


        rootLayout = (RelativeLayout)findViewById(clientLayout, R.id.order_detail_root);
        clientContainer = (ViewGroup)findViewById(clientLayout, R.id.order_detail_client);
        headImage = (ImageView)findViewById(clientLayout, R.id.order_detail_head_img);
        headTitle = (TextView)findViewById(clientLayout, R.id.order_detail_head_text1);
        headStatus = (TextView)findViewById(clientLayout, R.id.order_detail_head_text2);
        actionButton = (Button)findViewById(clientLayout, R.id.order_detail_btn);
        orderNumberText = (TextView)findViewById(clientLayout, R.id.order_detail_text1);
        checkInTimeText = (TextView)findViewById(clientLayout, R.id.order_detail_text2);
        exchangeTimeText = (TextView)findViewById(clientLayout, R.id.order_detail_text3);
        pointsText = (TextView)findViewById(clientLayout, R.id.order_detail_text4);
        descWebView = (WebView)findViewById(clientLayout, R.id.order_detail_desc_webview);

        // StateView switches the client area between loading, error and content. It stays in
        // loading until the first response arrives.
        statusView = new StateView(this, clientContainer, rootLayout);
        statusView.setOnRetryListener(new RetryClickListener());
        statusView.showLoading();
        loadOrderDetail();
    }

    private void loadOrderDetail(){
        // Request code 36 is also passed as the execute tag, which onSuccess checks to recognise
        // this response.
        String url = String.format
                ("http://service.example/app/api/?c=gift&a=OrderInfo&user_id=%s&order_id=%s"
                        , userInfo.userId, orderId);
        ApiRequest request = new ApiRequest(this, this);
        request.setRequestCode(36);
        request.execute(this, url, 36, "", 1);
    }

    private void bindOrder(OrderDetail info){
        Glide.with(this)
                .load(info.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(headImage);
        headTitle.setText(info.name);

        String orderNumberStr = "订单号：" + info.orderId;
        SpannableString orderSpan = new SpannableString(orderNumberStr);
        // Colour starts at index 4, the length of the four-character prefix, so only the order id
        // is coloured. For example, order id 123 gives a 7-character string spanned from 4 to 7.
        orderSpan.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.color_text_blue2)), 4,
                orderNumberStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
        orderNumberText.setText(orderSpan);

        String checkinTimeStr = "入住时间："+ info.checkInTime;
        checkInTimeText.setText(checkinTimeStr);

        String exchangeTimeStr = "兑换时间："+ info.exchangeTime;
        exchangeTimeText.setText(exchangeTimeStr);

        String pointStr = "消耗积分：" + info.points;
        SpannableString pointSpan = new SpannableString(pointStr);
        // This prefix is five characters, so the span begins at 5 and covers just the points
        // value.
        pointSpan.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.color_text_blue2)), 5,
                pointStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
        pointsText.setText(pointSpan);

        //兑换状态
        String statusStr = "待审核";
        // A status text from the server wins. Otherwise orderStatus 1 to 4 map to fixed labels,
        // and 0, null or any other value keeps the default pending-review label.
        if(!TextUtils.isEmpty(info.statusText)){
            statusStr = info.statusText;
        }else {
            if("1".equals(info.orderStatus)){
                statusStr = "审核通过";
            }else if("2".equals(info.orderStatus)){
                statusStr = "已使用";
            }else if("3".equals(info.orderStatus)){
                statusStr = "退单审核中";
            }else if("4".equals(info.orderStatus)){
                statusStr = "退单成功";
            }
        }
        headStatus.setText(statusStr);

        //兑换状态为0 或 审核通过 显示退单按钮
        if("0".equals(info.orderStatus) || "1".equals(info.orderStatus)){
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new RefundClickListener(this, info));
        }else {
            // Any status other than 0 or 1, including null, hides the button.
            actionButton.setVisibility(View.GONE);
        }

        // An empty or null description hides the WebView instead of loading an empty page.
        if(TextUtils.isEmpty(info.description)){
            descWebView.setVisibility(View.GONE);
        }else{
            descWebView.setVisibility(View.VISIBLE);
            WebSettings webSettings = descWebView.getSettings();
            // JavaScript stays off while the server's HTML is rendered.
            webSettings.setJavaScriptEnabled(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // The wrapper div lets long unbroken words wrap within the view width. The null base
            // URL gives relative links in the description no page to resolve against.
            String fullHtml = "<div style=\"word-wrap:break-word\">" +info.description+ "</div>";
            descWebView.loadDataWithBaseURL(null, fullHtml, "text/html", "utf-8", null);
        }
    }


    /**
     * Sends the refund request with the reason percent-encoded by Uri.encode. It uses request code
     * 40, tags the request with the order id, and hands the response to a RefundCallback rather
     * than this activity's onSuccess.
     */
    void deleteOrder(String orderId, String reasonTxt) {
        String url = String.format
                ("http://service.example/app/api/?c=gift&a=OrderDel&user_id=%s&order_id=%s&orderdesc=%s"
                        , userInfo.userId, orderId, Uri.encode(reasonTxt));
        ApiRequest request = new ApiRequest(this, new RefundCallback(this));
        request.setRequestCode(40);
        request.setTag(orderId);
        request.execute(this, url, 40, "", 1);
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

    }

    @Override
    public void onLeftClick() {
        // The left title button only finishes. No result is set here, so the caller receives the
        // default cancelled result for request 2121.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }

    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        // A network failure and an API error both switch to the error view, from which
        // RetryClickListener can reload.
        statusView.showError();
    }

    @Override
    public void onError(ApiRequest request, int tag) {
        statusView.showError();
    }

    @Override
    public void onSuccess(ApiRequest request, Object result, int tag) {
        // Only responses tagged 36 that carry an OrderDetail are handled. Any other tag or result
        // type leaves the StateView as it was, for example still loading.
        if (tag == 36 && result instanceof OrderDetail) {
            OrderDetail order = (OrderDetail) result;
            // A non-zero code from the server counts as an error even though the request itself
            // completed.
            if (order.code == 0) {
                statusView.showContent();
                bindOrder(order);
            } else {
                statusView.showError();
            }
        }
    }

    /**
     * Bound to the StateView's retry control. It resets to loading before repeating the same
     * request.
     */
    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusView.showLoading();
            loadOrderDetail();
        }
    }
}
