// Stand-in for the host app's two-list filter dialog: parents (ParentID 0) on the left, the chosen
// parent's children on the right. A tap on a child, or on a parent without children, is reported.
package com.dianping.base.widget.dialogfilter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dianping.archive.DPObject;

import java.util.ArrayList;

public class TwinListFilterDialog extends FilterDialog {
	private final ListView left;
	private final ListView right;
	private DPObject[] parents = new DPObject[0];
	private DPObject[] children = new DPObject[0];
	private DPObject[] items = new DPObject[0];
	private boolean hasAll = true;

	public TwinListFilterDialog(Activity activity) {
		super(activity);
		left = ListFilterDialog.newList(this);
		right = ListFilterDialog.newList(this);
		left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showChildren(parents[position], null) == 0) {
					report(parents[position]);
				}
			}
		});
		right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				report(children[position]);
			}
		});
		LinearLayout lists = new LinearLayout(activity);
		lists.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		lists.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(lists);
	}

	/** With "all", each parent's children list starts with the parent itself. */
	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}

	public void setItems(DPObject[] items) {
		this.items = items;
		ArrayList<DPObject> top = new ArrayList<DPObject>();
		for (DPObject item : items) {
			if (item.getInt("ParentID") == 0) {
				top.add(item);
			}
		}
		parents = top.toArray(new DPObject[0]);
		ListFilterDialog.show(left, parents);
		showChildren(null, null);
	}

	/** Checks the selected item, or its parent with the selected child beside it. */
	public void setSelectedItem(DPObject selected) {
		int parentId = selected.getInt("ParentID") == 0 ? selected.getInt("ID") : selected.getInt("ParentID");
		for (int i = 0; i < parents.length; i++) {
			boolean chosen = parents[i].getInt("ID") == parentId;
			left.setItemChecked(i, chosen);
			if (chosen) {
				showChildren(parents[i], selected);
			}
		}
	}

	private int showChildren(DPObject parent, DPObject selected) {
		ArrayList<DPObject> found = new ArrayList<DPObject>();
		for (DPObject item : items) {
			if (parent != null && parent.getInt("ID") != 0 && item.getInt("ParentID") == parent.getInt("ID")) {
				found.add(item);
			}
		}
		if (hasAll && !found.isEmpty()) {
			found.add(0, parent);
		}
		children = found.toArray(new DPObject[0]);
		ListFilterDialog.show(right, children);
		for (int i = 0; selected != null && i < children.length; i++) {
			right.setItemChecked(i, ListFilterDialog.sameItem(children[i], selected));
		}
		return found.size();
	}
}
