package com.dravotro.teenmail.action.content.view;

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
import com.dravotro.teenmail.skins.PreferenceSkin;

/**
 * Rows of the side menu: one per entry of the menu array, with the skin drawable named by the
 * icons array at the same index. getItem gives the entry of the folders array at that index.
 */
public class SitesAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private String[] menu;

	private String[] folders;

	private Drawable[] icons;

	private Drawable rowBackground;

	public SitesAdapter(Context context, int menuArray, int foldersArray,
			int iconsArray, Drawable rowBackground) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menu = context.getResources().getStringArray(menuArray);
		this.folders = context.getResources().getStringArray(foldersArray);
		this.rowBackground = rowBackground;
		String[] iconNames = context.getResources().getStringArray(iconsArray);
		String packageName = PreferenceSkin.getPackagePreference("packageSkin",
				context);
		icons = new Drawable[menu.length];
		for (int i = 0; i < menu.length; i++) {
			icons[i] = CallIDFromApk.setReSourceDrawableFromAnotherApk(context,
					packageName, iconNames[i]);
		}
	}

	public int getCount() {
		return menu.length;
	}

	public Object getItem(int position) {
		return folders[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.action_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.label = (TextView) convertView.findViewById(R.id.text1);
			// Each row gets its own copy of the background: a drawable draws for one view.
			if (rowBackground != null) {
				Drawable.ConstantState state = rowBackground.getConstantState();
				convertView.setBackgroundDrawable(state != null ? state.newDrawable()
						: rowBackground);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageDrawable(icons[position]);
		holder.label.setText(menu[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
