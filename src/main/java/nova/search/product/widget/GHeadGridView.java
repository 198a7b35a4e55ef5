package nova.search.product.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header rows. A header spans the whole row and takes all of that row's positions, so
 * with two columns the first header takes positions 0 and 1, and the adapter's items follow.
 */
public class GHeadGridView extends GridView {
	// set by GridView's constructor through setNumColumns, so it has no initializer
	private int numColumns;

	private final ArrayList<HeaderHolder> headers = new ArrayList<HeaderHolder>();

	private HeaderAdapter headerAdapter;

	public GHeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	/**
	 * Adds a header row; width is the width of the row that the header's content fills.
	 */
	public void addHeaderView(View header, int width) {
		headers.add(new HeaderHolder(header, width));
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	public void removeHeaderView(View header) {
		for (HeaderHolder holder : headers) {
			if (holder.header == header) {
				holder.removeView(header);
				headers.remove(holder);
				if (headerAdapter != null) {
					headerAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	public int getHeaderViewCount() {
		return headers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	/**
	 * Holds a header in the row's first cell, as wide as the row. The header's left padding lies off
	 * the row's left edge, so that its content starts at the edge of the screen.
	 */
	private class HeaderHolder extends FrameLayout {
		final View header;
		final int width;

		HeaderHolder(View header, int width) {
			super(GHeadGridView.this.getContext());
			this.header = header;
			this.width = width;
			addView(header);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = header.getLayoutParams().height;
			header.measure(MeasureSpec.makeMeasureSpec(width + header.getPaddingLeft(), MeasureSpec.EXACTLY),
					height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(width, header.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			header.layout(-header.getPaddingLeft(), 0, width, header.getMeasuredHeight());
		}
	}

	/**
	 * Fills the header rows' other cells, as high as the header.
	 */
	private static class Placeholder extends View {
		final HeaderHolder holder;

		Placeholder(HeaderHolder holder) {
			super(holder.getContext());
			this.holder = holder;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), holder.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		int columns() {
			return Math.max(numColumns, 1);
		}

		int headerPositions() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerPositions() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
		}

		@Override
		public long getItemId(int position) {
			return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerPositions() ? ITEM_VIEW_TYPE_IGNORE
					: adapter.getItemViewType(position - headerPositions());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerPositions()) {
				HeaderHolder holder = headers.get(position / columns());
				return position % columns() == 0 ? holder : new Placeholder(holder);
			}
			return adapter.getView(position - headerPositions(), convertView, parent);
		}
	}
}
