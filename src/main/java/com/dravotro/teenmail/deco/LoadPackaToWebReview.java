/*
 * Downloads a JSON array in the background with the caller's user agent, then on the UI thread
 * gives it, with the WebView and progress bar, to ContentWebView.setContentForWeb. If every fetch
 * failed the result stays null and nothing is passed on.
 */
package com.dravotro.teenmail.deco;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dravotro.teenmail.register.GetJSONDataUser;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;

public class LoadPackaToWebReview extends AsyncTask<String, BaseListCategoryAdapter, JSONArray>{
	
	private WebView mwebView;
	private Context mContext;
	private JSONArray images;
	private String mUserAgent;
	private ProgressBar mLoadContent;
	
	/**
	 * The screen argument is accepted but not stored.
	 */
	public LoadPackaToWebReview(WebView webView, Context context, String userAgent, int screen, ProgressBar loadContent) {
		this.mwebView = webView;
		this.mContext = context;
		this.mUserAgent = userAgent;
		mLoadContent = loadContent;
	}
		
	@Override
	protected JSONArray doInBackground(String... urls) {
		
		// Each successful fetch overwrites images, so only the last assigned array is returned.
		// A URL that throws keeps the earlier value.
		for (String url : urls) {
			try {
				images = GetJSONDataUser.getJSONArrayfromURL(url,
						80, mUserAgent);				
			} catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}	
		}	
		return images;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(JSONArray result) {
		// With a null result, ContentWebView is never created, so the progress bar is left however
		// the caller set it.
		if (result != null) {
			ContentWebView content = new ContentWebView(mContext, mwebView, result, mLoadContent);
			content.setContentForWeb();
		}
		super.onPostExecute(result);
		
	}
}
