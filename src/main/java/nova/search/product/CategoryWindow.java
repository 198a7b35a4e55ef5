/*
 * A full-screen popup that lists the secondary categories of one wedding category. setCategory
 * swaps the category and refreshes SecondaryAdapter, which reads cateSecondary through
 * isCategoryNull on every call. A missing category or list therefore shows zero rows. Tapping a
 * row passes the category and row index to the registered listener and then closes the popup. The
 * back button closes it by click, or by the back key while it holds focus.
 */
package nova.search.product;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.adapter.BasicAdapter;
import com.dianping.loader.MyResources;

public class CategoryWindow extends PopupWindow {
	
	ListView listCategory;
	
	Button btnBack;
	
	WeddingShopListFrameFilterAgent.WedCategory category;
	
	Context context;
	
	SecondaryAdapter adapter;
	MyResources res;
	
	
	OnCategoryWindowListener listener;
	
	public void setOnCategoryWindowListener(OnCategoryWindowListener l) {
		listener = l;
	}
	
	public CategoryWindow(View view, MyResources res, Context context) {
		// The final true makes the popup focusable, so key events such as back reach its views.
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		this.res = res;
		this.context = context;
		
		listCategory = (ListView) view.findViewById(R.id.listview_secondary);
		btnBack = (Button) view.findViewById(R.id.button_secondary_back);
		
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		// Focus must sit on btnBack for its key listener below to receive the back key.
		btnBack.requestFocus();
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnBack.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					// Returning true consumes the back key so nothing else handles it.
					return true;
				}
				
				return false;
			}
		});
		
		adapter = new SecondaryAdapter();
		
		listCategory.setAdapter(adapter);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (listener != null) {
					listener.onCategoryClick(view, category, position);
					// dismiss sits inside the null check, so with no listener a tap leaves the
					// popup open.
					dismiss();
				}
				
			}
		});
		
		
		
	}
	
	public void setCategory(WeddingShopListFrameFilterAgent.WedCategory category) {
		this.category = category;
		// The ListView then asks getCount and getView again, reading the new category's list.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	boolean isCategoryNull() {
		// True when either the category or its secondary list is missing, and the adapter guards
		// each read with it.
		return category == null || category.cateSecondary == null;
	}
	
	class SecondaryAdapter extends BasicAdapter {

		@Override
		public int getCount() {
			// With a null category this returns 0, so getView is never asked for a row to index.
			return isCategoryNull() ? 0: category.cateSecondary.size();
		}

		@Override
		public Object getItem(int position) {
			return isCategoryNull() ? null : category.cateSecondary.get(position);
			
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, the same index passed to the listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Only new rows are inflated; recycled rows reuse the ViewHolder stored in the view's
			// tag.
			if (convertView == null) {
				convertView = res.inflate(context, R.layout.secondart_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.cateName = (TextView) convertView.findViewById(R.id.textview_secondary_name);
				viewHolder.cateSelected = (ImageView) convertView.findViewById(R.id.imageview_secondary_selected);
				convertView.setTag(viewHolder);
			}
			
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			
			if (!isCategoryNull()) {
				viewHolder.cateName.setText(category.cateSecondary.get(position).cateName);
				
				// type 1 marks the selected sub-category
				if (category.cateSecondary.get(position).type == 1) {
					viewHolder.cateSelected.setVisibility(View.VISIBLE);
				} else {
					// The marker is reset explicitly because a recycled row may still show the
					// previous row's marker.
					viewHolder.cateSelected.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
		
		class ViewHolder {
			TextView cateName;
			ImageView cateSelected;
		}
		
	}
	
	
	public interface OnCategoryWindowListener {
		void onCategoryClick(View v, WeddingShopListFrameFilterAgent.WedCategory category, int index);
	}
	

}
