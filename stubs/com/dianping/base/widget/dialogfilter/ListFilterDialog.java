// Stand-in for the host app's one-list filter dialog: the items' names, the selected one checked.
package com.dianping.base.widget.dialogfilter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dianping.archive.DPObject;

public class ListFilterDialog extends FilterDialog {
	private final ListView list;
	private DPObject[] items = new DPObject[0];

	public ListFilterDialog(Activity activity) {
		super(activity);
		list = newList(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				report(items[position]);
			}
		});
		setContentView(list);
	}

	static ListView newList(FilterDialog dialog) {
		ListView list = new ListView(dialog.getContext());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return list;
	}

	static void show(ListView list, DPObject[] items) {
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].getString("Name");
		}
		list.setAdapter(new ArrayAdapter<String>(list.getContext(),
				android.R.layout.simple_list_item_single_choice, names));
	}

	/** Items are the same entry when their IDs are, whether the IDs are strings or numbers. */
	static boolean sameItem(DPObject a, DPObject b) {
		return a.getInt("ID") == b.getInt("ID")
				&& (a.getString("ID") == null ? b.getString("ID") == null : a.getString("ID").equals(b.getString("ID")));
	}

	public void setItems(DPObject[] items) {
		this.items = items;
		show(list, items);
	}

	public void setSelectedItem(DPObject selected) {
		for (int i = 0; i < items.length; i++) {
			list.setItemChecked(i, sameItem(items[i], selected));
		}
	}
}
