/*
 * Fetches the agreement text with request code 39 and shows it as HTML in a WebView, with a
 * StateView over the web view for the loading and error states. A failure callback or a reply of
 * the wrong type shows the error state, and its retry button sends the request again.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.AgreementResult;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class HtmlActivity extends BaseTitleActivity implements ApiCallback {

    private RelativeLayout rootLayout;
    private WebView webView;
    private StateView statusView;
    private String content;

    public static final void start(Context context) {
        Intent intent = new Intent(context, HtmlActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_layout);
        titleCenterText.setText(getResources().getText(R.string.html_title));
        rootLayout = (RelativeLayout) findViewById(R.id.html_root);
        webView = (WebView) findViewById(R.id.html_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and zoom are off, and UTF-8 is the default text encoding for the loaded page.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The web view itself is the content that the StateView hides and shows.
        statusView = new StateView(this, webView, rootLayout);
        statusView.setOnRetryClickListener(new RetryClickListener());
        statusView.showLoading();
        loadAgreement();
    }

    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            statusView.showLoading();
            loadAgreement();
        }

    }

    private void loadAgreement() {
        String url = "http://app-server.example/app/api/?c=sys&a=agreement";
        ApiRequest request = new ApiRequest(this, this);
        request.setRequestCode(39);
        // The cache key argument is null here, while the list screens pass one.
        request.execute(this, url, 39, null);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        statusView.showError();
    }

    @Override
    public void onError(ApiRequest request, int reqCode) {
        statusView.showError();
    }

    @Override
    public void onSuccess(ApiRequest request, Object data, int reqCode) {
        // Replies with any other code are ignored; only code 39 belongs to this screen.
        if (reqCode == 39) {
            if (data instanceof AgreementResult) {
                content = ((AgreementResult) data).content;
                statusView.showContent();
                // The HTML string is loaded with no base URL, as text/html in UTF-8; showContent
                // runs first, so the web view is visible while it renders.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            } else {
                statusView.showError();
            }
        }
    }

}
