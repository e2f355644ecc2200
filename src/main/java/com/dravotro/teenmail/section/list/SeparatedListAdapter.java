/*
 * Joins several adapters into one list, each behind a header row. To find a row it walks the
 * sections in the order they were added, subtracting each section's size (its count plus one for
 * the header) until the position falls inside one. getItem, getItemViewType, isEnabled and getView
 * use that same walk, so they agree on which row is which. Changes in any section adapter are
 * passed on through one shared observer.
 */
package com.dravotro.teenmail.section.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravotro.teenmail.R;

import java.util.ArrayList;

/**
 * One list made of titled sections. Each section is a header row (its title, not enabled) followed
 * by the rows of the section's adapter. getItem gives the section adapter's item, or the title on a
 * header row. View type 0 is the header; each section's own types follow.
 */
public class SeparatedListAdapter extends BaseAdapter {

	public static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Kept in step by index with sectionTitles, and addSection is the only writer of both.
	 */
	private final ArrayList<String> sectionTitles = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();
	private final LayoutInflater mInflater;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public SeparatedListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addSection(String section, Adapter adapter) {
		sectionTitles.add(section);
		sections.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Empty sections still count their header: sections of 2 and 3 items give 3 + 4 = 7 rows.
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		// For section sizes 3 and 4, position 4 becomes 1 after section 0, and section 1 then
		// gives its item 0; a position past the end gives null.
		for (int s = 0; s < sections.size(); s++) {
			Adapter adapter = sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return sectionTitles.get(s);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever any section changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Section types are shifted past the header's 0 and past the earlier sections' types: if
		// section 0 has 2 types, section 1's type 0 becomes 3. Negative types pass through
		// unshifted.
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				int itemType = adapter.getItemViewType(position - 1);
				return itemType < 0 ? itemType : type + itemType;
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return false;
			}
			if (position < size) {
				// A plain Adapter has no isEnabled, so all of its rows count as enabled.
				return !(adapter instanceof ListAdapter)
						|| ((ListAdapter) adapter).isEnabled(position - 1);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int s = 0; s < sections.size(); s++) {
			Adapter adapter = sections.get(s);
			int size = adapter.getCount() + 1;
			if (position == 0) {
				View header = convertView;
				if (header == null) {
					header = mInflater.inflate(R.layout.deco_header_section_view, parent, false);
				}
				TextView title = (TextView) header.findViewById(R.id.list_header_title);
				title.setText(sectionTitles.get(s));
				return header;
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
