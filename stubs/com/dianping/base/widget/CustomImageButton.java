// Stand-in for the host app's image button.
package com.dianping.base.widget;

import android.content.Context;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {
	public CustomImageButton(Context context) {
		super(context);
	}
}
