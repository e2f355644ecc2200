/*
 * Lists themes from a JSON array, and each row shows a thumbnail loaded from the theme API, the
 * theme name, its file size and a download button. When a connection is available, tapping the
 * button starts a DownloadTask for that theme's key and registers the adapter as the task's
 * listener. onThemeDownloadListener then passes the file under the external storage root to
 * Device.installFileSkinFromServer. Each array entry must hold "themekey", "themename" and
 * "filesize" strings.
 */
package com.dravotro.teenmail.mail.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.Utility.Device;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFromServerAdapter extends BaseAdapter implements
		DownloadTask.ThemeDownloaded {

	private Context mContext;
	private JSONArray mListJson;
	private LayoutInflater mInflate;
	private Activity mActivity;
	
	public ThemeFromServerAdapter(Context context, JSONArray arrSkin,
			Activity activity) {
		super();
		this.mContext = context;
		this.mListJson = arrSkin;
		this.mActivity = activity;
		mInflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than an exception.
		return mListJson != null ? mListJson.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null if the entry is not a JSON object or the index is out of range, since both
		// cases raise JSONException.
		JSONObject theme = null;
		try {
			theme = mListJson.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return theme;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored in the view's tag, so the findViewById lookups run only once per
		// inflated row and recycled rows reuse them.
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.item_skin_from_server, null);
			holder = new ViewHolder();
			holder.mImgThumb = (SmartImageView) convertView
					.findViewById(R.id.icon_skin);
			holder.mTxtNameSkin = (TextView) convertView
					.findViewById(R.id.name_app);
			holder.mTxtSize = (TextView) convertView
					.findViewById(R.id.skin_size);
			holder.buttonDownloadSkin = (ImageButton) convertView
					.findViewById(R.id.button_download_skin_from_server);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key stops binding at that point, so a recycled row can keep the previous
		// theme's text or click listener.
		try {
			// For example, key "abc" loads the thumbnail from the API base followed by
			// "thumb?key=abc".
			holder.mImgThumb.setImageUrl(mContext
					.getString(R.string.url_api_theme)
					+ "thumb?key="
					+ mListJson.getJSONObject(position).getString("themekey"));
			holder.mTxtNameSkin.setText(mListJson.getJSONObject(position)
					.getString("themename"));
			holder.mTxtSize.setText(mListJson.getJSONObject(position)
					.getString("filesize"));
			// Each bind replaces the button's listener, and the captured final position makes a
			// tap act on this row's entry.
			holder.buttonDownloadSkin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a connection, only a toast appears and no task starts.
					if (Device.checkInternetConnect(mContext)) {
						try {
							JSONObject theme = mListJson.getJSONObject(position);
							DownloadTask mDownload = new DownloadTask(mContext,
									theme.getString("themename"));
							mDownload.setOnThemeDownloadListener(ThemeFromServerAdapter.this);
							// The request asks for the package form of the theme: the base, then
							// "download?key=", the key, and "&type=apk".
							mDownload
									.execute(mContext
											.getString(R.string.url_api_theme)
											+ "download?key="
											+ theme.getString("themekey")
											+ "&type=apk");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.no_connection_internet),
								Toast.LENGTH_LONG).show();
					}

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		SmartImageView mImgThumb;
		TextView mTxtNameSkin;
		TextView mTxtSize;
		ImageButton buttonDownloadSkin;
	}

	@Override
	public void onThemeDownloadListener(String fileName) {
		Log.d("ANDRO_ASYNC",
				"Lenght of file: " + mContext.getFilesDir() + "/" + fileName);
		// The install path is the external storage root joined to fileName, so fileName must be
		// relative to that root.
		String storageDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Device.installFileSkinFromServer(mActivity, storageDir+File.separator+fileName);
		
	}

}
