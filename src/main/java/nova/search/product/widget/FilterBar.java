/*
 * Builds a horizontal bar of tappable items, each found later by the tag object given to addItem.
 * setItem and changeItemVisible look items up by that tag; with a repeated tag, only the first
 * matching view is reached. Every item shares one click handler that passes the tag and view to
 * the registered listener.
 */
package nova.search.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.loader.MyResources;

import nova.search.product.R;

public class FilterBar extends LinearLayout {
	MyResources res;

	OnItemClickListener listener;

	public FilterBar(Context context) {
		this(context, null);
		res = MyResources.getResource(FilterBar.class);
	}

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.filter_bar_bg);
		setOrientation(HORIZONTAL);
		res = MyResources.getResource(FilterBar.class);
	}

	public static interface OnItemClickListener {
		public void onClickItem(Object tag, View view);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void addItem(Object tag, String text) {
		// a divider goes between neighbouring items
		if (getChildCount() > 0) {
			ImageView v = new ImageView(getContext());
			v.setImageDrawable(res.getResources().getDrawable(R.drawable.filter_bar_divider));
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			addView(v);
		}
		// Passing false returns the inflated item itself, so the tag and click handler go on the
		// item rather than on the bar.
		View item = res.inflate(getContext(), R.layout.filter_bar_item, this, false);
		item.setTag(tag);
		item.setOnClickListener(handler);
		addView(item);

		// The text is set only after addView, since setItem finds the item by tag inside this bar.
		setItem(tag, text);
	}
	
	public void setItem(Object tag, String text) {
		View item = findViewWithTag(tag);
		if (item != null) {
			((TextView) item.findViewById(android.R.id.text1)).setText(text);
		}
	}
	
	public void changeItemVisible(Object tag, boolean visible){
		View view = findViewWithTag(tag);
		if (view == null) {
			return;
		}
		if(visible){
			view.setVisibility(View.VISIBLE);
		}else{
			// GONE, unlike INVISIBLE, frees the item's space so the remaining items close up.
			view.setVisibility(View.GONE);
		}
	}

	protected final View.OnClickListener handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks made before a listener is set are ignored.
			if (listener != null) {
				listener.onClickItem(v.getTag(), v);
			}
		}

	};
}
