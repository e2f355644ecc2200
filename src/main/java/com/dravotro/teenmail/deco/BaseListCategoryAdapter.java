/*
 * Adapter for the deco shop list, with three row modes chosen once through mType. In EMOJI and
 * SPECIAL modes each row is a list of single-entry maps, shown as two thumbnails. In PACKAGE mode
 * each row is one Package. getView first inflates or reuses the view through its holder tag, then
 * binds AQuery thumbnails from URLs built on the BASE_URL resource. Taps write the selection into
 * static DecoManage fields and the static categoryType, flip mViewFlipper (child 1 to list a
 * category's packages, child 2 to preview a special), and start LoadPackage or
 * LoadPackaToWebReview with the stored WebView, ListView and ProgressBar.
 */
package com.dravotro.teenmail.deco;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseListCategoryAdapter extends BaseAdapter {
	public static final int EMOJI = 0;
	public static final int SPECIAL = 1;
	public static final int PACKAGE = 2;
	/**
	 * Static, so it is shared by every adapter instance. Click handlers set it, and in PACKAGE
	 * mode merely binding a row sets it too.
	 */
	public static int categoryType = 0;
	
	private ArrayList<?> listCategory = null;
	private LayoutInflater layoutInflate;
	private Context mCotext;
	private WebView mWebView;
	private ViewFlipper mViewFlipper;
	private int mSizeScreen;
	private Activity mActivity;
	private String mUserAgent; 
	private ListView mListView;
	private ProgressBar loaddingContent;
	
	/**
	 * Keep this fixed once views exist: getView casts a recycled view's tag to the holder type of
	 * the current mode.
	 */
	public  int mType = EMOJI;
	AQuery aQuery;
	AQuery aq;

	/**
	 * The WebView, ViewFlipper, ListView and ProgressBar are not drawn here; they are handed to
	 * the loaders and flipped when a thumbnail is tapped.
	 */
	public BaseListCategoryAdapter(Activity activity,Context context,
			ArrayList<?> list, int type, int sizeScreen,
			WebView webViews, String userAgent,
			ViewFlipper viewFlipper, ListView listView, ProgressBar loadding) {
		aQuery = new AQuery(context);
		aq = new AQuery(context);
		this.mWebView = webViews;
		this.listCategory = list;
		this.mType = type;
		this.mSizeScreen = sizeScreen;
		this.mActivity = activity;
		this.mUserAgent = userAgent;
		this.mViewFlipper = viewFlipper;
		this.mListView = listView;
		this.mCotext = context;
		this.loaddingContent = loadding;
		layoutInflate = LayoutInflater.from(mCotext);

	}

	public int getCount() {
		// A null list gives an empty adapter instead of failing.
		return listCategory != null ? listCategory.size() : 0;
	}

	public Object getItem(int position) {
		return listCategory != null ? listCategory.get(position) : null;
	}

	public long getItemId(int position) {
		return listCategory != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only one of these holders is non-null after the first switch. EMOJI and SPECIAL share a
		// layout and CategoryEmoji, and PACKAGE uses CategoryHolder.
		CategoryEmoji categoryEmoji = null;
		CategoryHolder categoryHolder = null;

		switch (mType) {
		case EMOJI: {
			if (convertView == null) {
				convertView = layoutInflate.inflate(R.layout.deco_item_category_type, null);
				categoryEmoji = new CategoryEmoji();
				categoryEmoji.categotyThum1 = (ImageView) convertView.findViewById(R.id.image_emoji);
				categoryEmoji.categotyThum2 = (ImageView) convertView.findViewById(R.id.image_banner);
				convertView.setTag(categoryEmoji);
			} else {
				// Reusing the tagged holder skips findViewById on every bind.
				categoryEmoji = (CategoryEmoji) convertView.getTag();
			}
		}
			break;
		case SPECIAL: {
			if (convertView == null) {
				convertView = layoutInflate.inflate(R.layout.deco_item_category_type, null);
				categoryEmoji = new CategoryEmoji();
				categoryEmoji.categotyThum1 = (ImageView) convertView.findViewById(R.id.image_emoji);
				categoryEmoji.categotyThum2 = (ImageView) convertView.findViewById(R.id.image_banner);
				convertView.setTag(categoryEmoji);
			} else {
				categoryEmoji = (CategoryEmoji) convertView.getTag();
			}
		}
			break;
		case PACKAGE: {
			if (convertView == null) {
				convertView = layoutInflate.inflate(R.layout.deco_category_item, null);
				categoryHolder = new CategoryHolder();
				categoryHolder.categotyThum = (ImageView) convertView.findViewById(R.id.image_category_thumbnail);

				convertView.setTag(categoryHolder);
			} else {
				categoryHolder = (CategoryHolder) convertView.getTag();

			}
		}
			break;
		}// end switch

		// The second switch binds data. Click listeners are set again on every bind, so a recycled
		// view acts on its current row's item.
		switch (mType) {

		case EMOJI: {

			// Unchecked cast: in EMOJI mode every list element must itself be a List of HashMaps
			// whose values are EmojiBanner.
			List<HashMap<String, EmojiBanner>> emojibanner = (List<HashMap<String, EmojiBanner>>) (listCategory.get(position));
			
			for (int i = 0; i < emojibanner.size(); i++) {
				// Only the first value is used, and HashMap order is unspecified, so each map
				// should hold exactly one entry.
				final List<EmojiBanner> cellItems = new ArrayList<EmojiBanner>(emojibanner.get(i).values());
				
				// For an id of 7 this yields BASE_URL + link_download_image +
				// "7&type=category&divece=android".
				String urlThumbnail = "" + mCotext.getResources().getString(R.string.BASE_URL) + 
						mCotext.getResources().getString(R.string.link_download_image) + 
						cellItems.get(0).getId() + "&type=category&divece=android";

				// Only entries 0 and 1 have a slot. Later entries still build a URL but are never
				// shown.
				switch (i) {

				case 0: {

					// Loads with memory and file caching on, scaled to imageWidth(288), with no
					// fallback image.
					aQuery.id(categoryEmoji.categotyThum1).image(urlThumbnail, true, true, imageWidth(288), 0);
					categoryEmoji.categotyThum1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BaseListCategoryAdapter.categoryType = BaseListCategoryAdapter.EMOJI;
							DecoManage.selectedCategory =cellItems.get(0);
							
							// The flip happens before loading, so the package list becomes visible
							// while LoadPackage runs.
							mViewFlipper.setDisplayedChild(1);
							// onClick already runs on the UI thread, so runOnUiThread runs this
							// Runnable at once.
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadPackage loadpackage = new LoadPackage(
											mListView, mWebView, mCotext,
											mUserAgent,
											Device.getWithHeightScreenDevices(mActivity));
									// For a category id of 7 the request is BASE_URL +
									// "shop/package?cat=7".
									loadpackage.execute(mCotext.getResources().getString(R.string.BASE_URL).concat("shop/package?cat=" + cellItems.get(0).getId()));
								}
							});
							
						}

					});
				}
					break;
				case 1: {

					aQuery.id(categoryEmoji.categotyThum2).image(urlThumbnail, true, true, imageWidth(288), 0);
					categoryEmoji.categotyThum2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BaseListCategoryAdapter.categoryType = BaseListCategoryAdapter.EMOJI;
							DecoManage.selectedCategory = cellItems.get(0);
							mViewFlipper.setDisplayedChild(1);
							
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadPackage loadpackage = new LoadPackage(
											mListView, mWebView, mCotext,
											mUserAgent,
											Device.getWithHeightScreenDevices(mActivity));
									loadpackage.execute(mCotext.getResources().getString(R.string.BASE_URL).concat("shop/package?cat=" + cellItems.get(0).getId()));

								}
							});

						}

					});
				}
					break;
				}
			}
		}
			break;

		case SPECIAL: {
			
			// Same shape as EMOJI mode, but the map values are Special.
			List<HashMap<String, Special>> specialList = (List<HashMap<String, Special>>) (listCategory.get(position));
			
			for (int i = 0; i < specialList.size(); i++) {
				final List<Special> cellItems = new ArrayList<Special>(specialList.get(i).values());
				
				// Keyed by the special id with type=special, unlike the category id used in EMOJI
				// mode.
				String urlThumbnail = "" + mCotext.getResources().getString(R.string.BASE_URL) + 
						mCotext.getResources().getString(R.string.link_download_image) + 
						cellItems.get(0).getSpecial_id() + "&type=special&divece=android";

				switch (i) {

				case 0: {

					aQuery.id(categoryEmoji.categotyThum1).image(urlThumbnail, true, true, imageWidth(288), 0);
					categoryEmoji.categotyThum1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BaseListCategoryAdapter.categoryType = BaseListCategoryAdapter.SPECIAL;
							
							// Category id 1 maps to Emoji; any other value maps to Banner.
							if (cellItems.get(0).getCategory_id() == 1) {
								DecoManage.selectedCategory = new EmojiBanner(1, "Emoji", "");
							}else {
								DecoManage.selectedCategory = new EmojiBanner(2, "Banner", "");
							}
							// Builds the package to preview from the special's id, title, download
							// key and category id, the last passed as a string.
							DecoManage.selectedPackage =new Package(cellItems.get(0).getSpecial_id(), 0d,cellItems.get(0).getTitle(), cellItems.get(0).getDownloadkey(),String.valueOf(cellItems.get(0).getCategory_id()));
							
							// Child 2 is the preview, whereas EMOJI taps go to child 1.
							mViewFlipper.setDisplayedChild(2);
							// Title and thumbnail are set before the WebView load starts.
							setLabel(cellItems.get(0).getDownloadkey(),cellItems.get(0));
							LoadPackaToWebReview loadPakage = new LoadPackaToWebReview(mWebView, mCotext, mUserAgent, Device.getWithHeightScreenDevices(mActivity),loaddingContent);
							String urlImage = mCotext.getResources().getString(R.string.BASE_URL).concat("shop/image?package=" + cellItems.get(0).getSpecialID());
							loadPakage.execute(urlImage);
							
						}

					});
				}
					break;
				case 1: {

					aQuery.id(categoryEmoji.categotyThum2).image(urlThumbnail, true, true, imageWidth(288), 0);
					categoryEmoji.categotyThum2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							BaseListCategoryAdapter.categoryType = BaseListCategoryAdapter.SPECIAL;
							// Same selection as slot 0, written as a conditional.
							DecoManage.selectedCategory = cellItems.get(0).getCategory_id() == 1 ? new EmojiBanner(1, "Emoji", "")
									: new EmojiBanner(2, "Banner", "");
							DecoManage.selectedPackage = new Package(cellItems.get(0).getSpecial_id(), 0d, cellItems.get(0).getTitle(),
									cellItems.get(0).getDownloadkey(), String.valueOf(cellItems.get(0).getCategory_id()));
							mViewFlipper.setDisplayedChild(2);
							setLabel(cellItems.get(0).getDownloadkey(),cellItems.get(0));
							LoadPackaToWebReview loadPakage = new LoadPackaToWebReview(mWebView, mCotext, mUserAgent, Device.getWithHeightScreenDevices(mActivity),loaddingContent);
							String urlImage = mCotext.getResources().getString(R.string.BASE_URL).concat("shop/image?divece=android&package="+cellItems.get(0).getSpecialID());
							loadPakage.execute(urlImage);

						}

					});
				}
					break;
				}
				
			}
			
		}
			break;
			
		case PACKAGE: {
			
			// These statics are set by binding, not by a tap, so they hold whichever package row
			// getView drew last.
			BaseListCategoryAdapter.categoryType = BaseListCategoryAdapter.PACKAGE;
			final Package pkg = (Package) listCategory.get(position);
			DecoManage.selectedPackage = pkg;
			// Package thumbnails are keyed by download key with type=shop, for example key "k1"
			// gives "...k1&type=shop&divece=android".
			String urlThumbnail = "" + mCotext.getResources().getString(R.string.BASE_URL) + mCotext.getResources().getString(R.string.link_download_image)
					+ pkg.getDownloadKey() + "&type=shop&divece=android";

			aQuery.id(categoryHolder.categotyThum).image(urlThumbnail, true, true, packageImageWidth(460), 0);

		}
			break;
		}

		// Returns the inflated or recycled view, now bound to this position.
		return convertView;
	}

	/**
	 * Image width for two-slot rows: on a 240 screen size it is fixed at 129, so imageWidth(288)
	 * gives 129 there and 288 elsewhere.
	 */
	private int imageWidth(int width) {

		int w = 0;
		// The screen size is matched exactly; only 240 changes the width.
		switch (mSizeScreen) {
		case 240:
			w = 129;
			break;

		default:
			w = width;
			break;
		}
		return w;

	}

	/**
	 * Same rule for package thumbnails: packageImageWidth(460) gives 191 on a 240 screen size, 460
	 * otherwise.
	 */
	private int packageImageWidth(int width) {
		int w = 0;
		switch (mSizeScreen) {
		case 240:
			w = 191;
			break;

		default:
			w = width;
			break;
		}
		return w;
	}

	/**
	 * View holder stored in the PACKAGE row's tag.
	 */
	static class CategoryHolder {
		ImageView categotyThum;

	}

	/**
	 * View holder for the two thumbnail slots shared by EMOJI and SPECIAL rows.
	 */
	static class CategoryEmoji {
		ImageView categotyThum1;
		ImageView categotyThum2;
	}

	/**
	 * Points the shared preview thumbnail at the shop thumb image for this download key, and names
	 * the preview after the special.
	 */
	private void setLabel(String downloadKey, Special specvial) {
		// Precondition: DecoManage.packageNamePreview and thumbnailpackage must already refer to
		// live views, because both are used without a null check.
		DecoManage.packageNamePreview.setText(specvial.getTitle());
		// For download key "k1" this becomes BASE_URL + "shop/thumb?key=k1&type=shop".
		String url = mCotext.getResources().getString(R.string.BASE_URL).concat("shop/thumb?key=" + downloadKey + "&type=shop");
		DecoManage.thumbnailpackage.setImageUrl(url);
	}

}
