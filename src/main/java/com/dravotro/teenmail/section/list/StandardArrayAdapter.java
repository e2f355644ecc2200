/*
 * Binds a SectionListItem to a single TextView row, reusing a recycled row when the list offers
 * one.
 */
package com.dravotro.teenmail.section.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of SectionListItems: the row layout is a TextView showing the item and its drawable on the
 * left.
 */
public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

	private final int textViewResourceId;

	public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
		super(context, textViewResourceId, items);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView, because both a recycled row and a newly inflated
		// one are cast to it.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(getContext()).inflate(textViewResourceId, parent, false);
		}
		SectionListItem item = getItem(position);
		view.setText(String.valueOf(item.item));
		// Passing null for the other three sides clears any drawables a recycled row still
		// carried.
		view.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
		return view;
	}
}
