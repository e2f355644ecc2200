/*
 * Adapts a list of single-entry maps into list rows that each show a folder icon and a folder
 * name. Icons are looked up by drawable name in the package given at construction. getView
 * inflates item_move_message only when no row is offered for reuse and caches the row's views in a
 * holder on its tag, then fills them from the map at that position. A null list makes the adapter
 * report zero rows.
 */
package com.dravotro.teenmail.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.skins.CallIDFromApk;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists folders as rows of an icon and a name. Each map holds one entry whose
 * key is the folder name and whose value is the skin drawable name.
 */
public class ListAdapterMoveFolder extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> folders;
	private LayoutInflater inflater;
	private String packageName;

	public ListAdapterMoveFolder(Context context,
			ArrayList<HashMap<String, String>> list, String packageName) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		folders = list;
		this.packageName = packageName;

	}

	/**
	 * Stored as the row's tag, so a recycled row reuses its child views without another
	 * findViewById.
	 */
	static class HolderView {
		TextView foldername;
		ImageView icon;
	}

	public int getCount() {
		// With a null list the count is zero, so getView is never asked for a position that would
		// dereference it.
		return (folders != null) ? folders.size() : 0;
	}

	public Object getItem(int position) {
		return (folders != null) ? folders.get(position) : null;
	}

	public long getItemId(int position) {
		return (folders != null) ? position : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.item_move_message, null);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.image_item_move);
			holder.foldername = (TextView) convertView
					.findViewById(R.id.text_account);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// Only the first entry of each map is read, and an empty map makes next() throw
		// NoSuchElementException; the value names the drawable to fetch from the skin package.
		Drawable d = CallIDFromApk.setReSourceDrawableFromAnotherApk(
				mContext, packageName,
				folders.get(position).entrySet().iterator().next().getValue()
				);

		holder.icon.setBackgroundDrawable(d);
		// The key of that same first entry is the text shown as the folder name.
		holder.foldername.setText(folders.get(position)
				.entrySet().iterator().next().getKey());

		return convertView;
	}
}
