/*
 * A list footer inflated from listview_footer that shows either a status hint or a progress bar.
 * setState first hides both and then shows one: state 1 shows the ready hint, state 2 shows only
 * the progress view, and any other value shows the normal hint.
 */
package com.taldaza.autocar.ui.view.xlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;

/**
 * 下一页footer布局
 */
public class XListViewFooter extends LinearLayout {

	private View hiddenView;
	private View contentView;
	private View progressView;
	private TextView statusText;
	private Context context;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// The layout is inflated without a parent, so its full width and wrap-content height are
		// set explicitly after it is added.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.listview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT));
		
		hiddenView = moreView.findViewById(R.id.list_footer_hidden);
		// The hidden view is taken out of the layout here, and no other method makes it visible
		// again.
		hiddenView.setVisibility(View.GONE);
		contentView = moreView.findViewById(R.id.list_footer_content);
		progressView = moreView.findViewById(R.id.list_footer_progressbar);
		statusText = (TextView) moreView.findViewById(R.id.list_footer_status);
	}
	
	public void resetContentHeight() {
		// The cast assumes the content view sits inside a LinearLayout; setting wrap-content lets
		// the content size itself to its children again.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	
	public void setState(int state) {
		statusText.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);

		if (state == 1) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(R.string.xlistview_footer_hint_normal);
		}
	}
}
