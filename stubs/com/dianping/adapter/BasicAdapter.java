// Stand-in for the host app's list adapter base: the LOADING and ERROR row markers and their rows.
package com.dianping.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.dianping.widget.LoadingErrorView;

public abstract class BasicAdapter extends BaseAdapter {
	public static final Object LOADING = new Object();
	public static final Object ERROR = new Object();

	protected View getLoadingView(ViewGroup parent, View convertView) {
		return new ProgressBar(parent.getContext());
	}

	protected View getFailedView(String message, LoadingErrorView.LoadRetry retry, ViewGroup parent, View convertView) {
		return new LoadingErrorView(parent.getContext(), message, retry);
	}
}
