/*
 * A plain TextView with only the constructor used when it is inflated from XML.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class XRTextView extends TextView {

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
