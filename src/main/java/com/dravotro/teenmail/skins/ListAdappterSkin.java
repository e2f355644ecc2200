/*
 * Lists skin packages as rows of icon, label and radio button. The icon and label are read through
 * the package manager on each bind, and one position is held as the checked one.
 */
package com.dravotro.teenmail.skins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravotro.teenmail.R;

import java.util.ArrayList;

/**
 * The installed skins, one row each (icon, name, radio button), the chosen one checked.
 */
public class ListAdappterSkin extends BaseAdapter {

	private Context mContext;
	private ArrayList<ApplicationInfo> mSkins;
	private int mChecked;

	public ListAdappterSkin(Context context, ArrayList<ApplicationInfo> skins, int checked) {
		mContext = context;
		mSkins = skins;
		mChecked = checked;
	}

	/**
	 * This does not notify the list, so rows already on screen keep their old state until the list
	 * binds them again.
	 */
	public void setCheckedItem(int position) {
		mChecked = position;
	}

	@Override
	public int getCount() {
		return mSkins.size();
	}

	@Override
	public Object getItem(int position) {
		return mSkins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A row is inflated only when the list offers none to reuse.
			row = LayoutInflater.from(mContext).inflate(R.layout.item_skini_nstalled, parent, false);
		}
		ApplicationInfo info = mSkins.get(position);
		ImageView icon = (ImageView) row.findViewById(R.id.icon_skin);
		TextView name = (TextView) row.findViewById(R.id.name_app);
		RadioButton check = (RadioButton) row.findViewById(R.id.radioButton_check);
		icon.setImageDrawable(info.loadIcon(mContext.getPackageManager()));
		name.setText(CallIDFromApk.getSkinNameString(mContext, info));
		// This is set on every bind, so a recycled row never keeps a stale check, and at most one
		// position matches.
		check.setChecked(position == mChecked);
		return row;
	}
}
