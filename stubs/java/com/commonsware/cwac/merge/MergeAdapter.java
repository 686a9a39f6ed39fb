/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (not served by any registry): one ListAdapter
 * over the views and adapters added to it, in the order they were added. An added view is one
 * row that cannot be selected.
 */
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	/** The pieces in order; an added view is held as null here and found in views. */
	private final List<ListAdapter> adapters = new ArrayList<ListAdapter>();
	private final List<View> views = new ArrayList<View>();

	public void addView(View view) {
		adapters.add(null);
		views.add(view);
	}

	public void addAdapter(ListAdapter adapter) {
		// No observer is registered on the added adapter, so its data changes are not passed on,
		// unlike the cwac-merge MergeAdapter, which notifies its own observers when an added
		// adapter changes.
		adapters.add(adapter);
		views.add(null);
	}

	/** Index of the piece holding position; position is left relative to it in offset[0]. */
	private int pieceAt(int position, int[] offset) {
		for (int i = 0; i < adapters.size(); i++) {
			int size = adapters.get(i) == null ? 1 : adapters.get(i).getCount();
			if (position < size) {
				offset[0] = position;
				return i;
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : adapters) {
			count += adapter == null ? 1 : adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] offset = new int[1];
		int i = pieceAt(position, offset);
		return adapters.get(i) == null ? views.get(i) : adapters.get(i).getItem(offset[0]);
	}

	@Override
	public long getItemId(int position) {
		int[] offset = new int[1];
		int i = pieceAt(position, offset);
		return adapters.get(i) == null ? offset[0] : adapters.get(i).getItemId(offset[0]);
	}

	/** An added view is never recycled; each adapter's types follow those of the adapters before it. */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter adapter : adapters) {
			if (adapter != null) {
				count += adapter.getViewTypeCount();
			}
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] offset = new int[1];
		int i = pieceAt(position, offset);
		if (adapters.get(i) == null) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		int base = 0;
		for (int j = 0; j < i; j++) {
			if (adapters.get(j) != null) {
				base += adapters.get(j).getViewTypeCount();
			}
		}
		int type = adapters.get(i).getItemViewType(offset[0]);
		return type < 0 ? type : base + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] offset = new int[1];
		int i = pieceAt(position, offset);
		return adapters.get(i) != null && adapters.get(i).isEnabled(offset[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] offset = new int[1];
		int i = pieceAt(position, offset);
		return adapters.get(i) == null ? views.get(i) : adapters.get(i).getView(offset[0], convertView, parent);
	}
}
