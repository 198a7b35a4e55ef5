// Stand-in for the host app's list activity: shows the list fragment under a title bar that holds the
// title and the filter button, with a shadow line below the bar.
package com.dianping.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.widget.CustomImageButton;
import com.dianping.loader.MyResources;
import com.dianping.search.shoplist.fragment.ShopListAgentFragment;

public class TabListActivity extends Activity {
	/** Whether the title bar shows its shadow; a screen may turn it off. */
	public boolean needTitleBarShadow = true;

	private LinearLayout titleBar;
	private TextView titleView;
	private CustomImageButton filterButton;
	private View titleBarShadow;
	private ShopListAgentFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyResources.init(this);
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.rgb(252, 102, 61));
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(getTitle());
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		filterButton = new CustomImageButton(this);
		filterButton.setBackgroundColor(Color.TRANSPARENT);
		filterButton.setVisibility(View.GONE);
		titleBar.addView(filterButton);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
		titleBarShadow = new View(this);
		titleBarShadow.setBackgroundColor(Color.LTGRAY);
		root.addView(titleBarShadow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * density)));
		FrameLayout frame = new FrameLayout(this);
		frame.setId(View.generateViewId());
		root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		fragment = new ShopListAgentFragment();
		getFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		titleBarShadow.setVisibility(needTitleBarShadow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	public void removeTitleBarShadow() {
		titleBarShadow.setVisibility(View.GONE);
	}

	public void addTitleBarShadow() {
		if (needTitleBarShadow) {
			titleBarShadow.setVisibility(View.VISIBLE);
		}
	}

	public View getTitleBar() {
		return titleBar;
	}

	public CustomImageButton getFilterButton() {
		return filterButton;
	}
}
