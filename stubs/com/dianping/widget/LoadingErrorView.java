// Stand-in for the host app's error row: shows a message; a tap asks to load again.
package com.dianping.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class LoadingErrorView extends TextView {
	public interface LoadRetry {
		void loadRetry(View view);
	}

	public LoadingErrorView(Context context, String message, final LoadRetry retry) {
		super(context);
		setText(message);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				retry.loadRetry(view);
			}
		});
	}
}
