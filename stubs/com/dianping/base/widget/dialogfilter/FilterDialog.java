// Stand-in for the host app's filter dialog: opens under its anchor and reports the tapped item.
package com.dianping.base.widget.dialogfilter;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FilterDialog extends Dialog {
	public interface OnFilterListener {
		void onFilter(FilterDialog dialog, Object item);
	}

	private Object tag;
	protected OnFilterListener listener;

	public FilterDialog(Activity activity) {
		super(activity);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setOnFilterListener(OnFilterListener listener) {
		this.listener = listener;
	}

	protected void report(Object item) {
		if (listener != null) {
			listener.onFilter(this, item);
		}
	}

	/** Shows the dialog just below the anchor, across the screen. */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.y = location[1] + anchor.getHeight();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		show();
	}
}
