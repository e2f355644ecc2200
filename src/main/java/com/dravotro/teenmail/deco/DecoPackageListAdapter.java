/*
 * Shows a list of Package objects, one row per package with a thumbnail loaded through AQuery, its
 * title and a price label.
 */
package com.dravotro.teenmail.deco;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dravotro.teenmail.R;

import java.util.ArrayList;

/***
 * Adapter hien thi image package
 */
public class DecoPackageListAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<Package> listPackage = null;
	private LayoutInflater layoutInflate;
	AQuery aq;
	private int mSizeScreen;

	public DecoPackageListAdapter(Context context, ArrayList<Package> array, int screen) {
		aq = new AQuery(context);
		listPackage = array;
		mcontext = context;
		mSizeScreen = screen;
		layoutInflate = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return (listPackage != null) ? listPackage.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (listPackage != null) ? listPackage.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return (listPackage != null) ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageHolder packageHolder;
		// Recycled rows keep their views in a PackageHolder tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = layoutInflate.inflate(R.layout.deco_package_item, null);
			packageHolder = new PackageHolder();
			packageHolder.packageThum = ((ImageView) convertView.findViewById(R.id.image_package_tumbnail));
			packageHolder.packageName = ((TextView) convertView.findViewById(R.id.textview_package_name));
			packageHolder.packagePrice = ((TextView) convertView.findViewById(R.id.textview_package_price));
			convertView.setTag(packageHolder);
		} else {
			packageHolder = (PackageHolder) convertView.getTag();
		}
		// The thumbnail URL is BASE_URL, link_download_image, the package's download key and
		// "&type=shop&device=android", loaded with memory and file caching at the width from
		// packageImageWidth.
		StringBuilder strBuild = new StringBuilder();
		strBuild.append(mcontext.getResources().getString(R.string.BASE_URL))
				.append(mcontext.getResources().getString(R.string.link_download_image)).append(listPackage.get(position).getDownloadKey()).append("&type=shop&device=android");
		String urlThumbnail = strBuild.toString();
		aq.id(packageHolder.packageThum).image(urlThumbnail, true, true, packageImageWidth(460), 0);
		packageHolder.packageName.setText(listPackage.get(position).getTitle());
		packageHolder.packagePrice.setTextColor(Color.BLACK);
		// The label always reads "Free"; the package's price is not used here.
		packageHolder.packagePrice.setText("Free");
		return convertView;
	}

	static class PackageHolder {
		ImageView packageThum;
		TextView packageName;
		TextView packagePrice;
	}

	/**
	 * A screen value of 240 gives a width of 191; any other value returns the width passed in,
	 * which is 460 from getView.
	 */
	private int packageImageWidth(int width) {
		return (mSizeScreen == 240) ? 191 : width;
	}
}
