// Stand-in for the host app's content frame: while its ClickListener says it is clickable, it takes
// the taps itself instead of handing them to its children.
package com.dianping.base.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClickableFrameLayout extends FrameLayout {
	public interface ClickListener {
		boolean isClickable();
	}

	private ClickListener clickListener;

	public ClickableFrameLayout(Context context) {
		super(context);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return clickListener != null && clickListener.isClickable();
	}
}
