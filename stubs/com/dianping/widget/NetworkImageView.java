// Stand-in for the host app's network image: there is no image server here, so it keeps the URL as its
// content description and shows a grey placeholder.
package com.dianping.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {
	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setImage(String url) {
		setContentDescription(url);
	}
}
