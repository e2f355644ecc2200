package com.dravotro.teenmail.section.list;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravotro.teenmail.R;

import java.util.ArrayList;

/**
 * Wraps a ListAdapter whose items are SectionListItems and puts a header row (the section name,
 * not enabled) before each run of items of the same section. getItem gives the wrapped item, or the
 * section name on a header row. The header has the view type after the wrapped adapter's types.
 */
public class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;

	/** For each row: -1 - (index of section) for a header, else the position in linkedAdapter. */
	private final ArrayList<Integer> rows = new ArrayList<Integer>();
	private final ArrayList<String> sections = new ArrayList<String>();

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSections();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				updateSections();
				notifyDataSetInvalidated();
			}
		});
		updateSections();
	}

	private void updateSections() {
		rows.clear();
		sections.clear();
		String current = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			SectionListItem item = (SectionListItem) linkedAdapter.getItem(i);
			if (sections.isEmpty() || !equal(current, item.section)) {
				current = item.section;
				sections.add(current);
				rows.add(-sections.size());
			}
			rows.add(i);
		}
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private boolean isHeader(int position) {
		return rows.get(position) < 0;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		int row = rows.get(position);
		if (row < 0) {
			return sections.get(-row - 1);
		}
		return linkedAdapter.getItem(row);
	}

	@Override
	public long getItemId(int position) {
		int row = rows.get(position);
		return row < 0 ? row : linkedAdapter.getItemId(row);
	}

	@Override
	public int getViewTypeCount() {
		return linkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isHeader(position)) {
			return linkedAdapter.getViewTypeCount();
		}
		return linkedAdapter.getItemViewType(rows.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isHeader(position)) {
			return false;
		}
		return linkedAdapter.isEnabled(rows.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int row = rows.get(position);
		if (row >= 0) {
			return linkedAdapter.getView(row, convertView, parent);
		}
		View header = convertView;
		if (header == null) {
			header = inflater.inflate(R.layout.deco_header_section_view, parent, false);
		}
		TextView title = (TextView) header.findViewById(R.id.list_header_title);
		title.setText(sections.get(-row - 1));
		return header;
	}
}
