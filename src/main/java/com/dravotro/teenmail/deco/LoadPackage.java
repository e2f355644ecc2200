package com.dravotro.teenmail.deco;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ListView;

import com.dravotro.teenmail.register.GetJSONDataUser;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads package arrays from every given URL, collects each parseable element into listPac, and
 * shows them in the ListView afterwards.
 */
public class LoadPackage extends AsyncTask<String, DecoPackageListAdapter, JSONArray>{
	
	private JSONArray packages;
	private DecoPackageListAdapter adapter;
	private ListView mListView;
	private Context mContext;
	private WebView mwebView;
	private ArrayList<Package> listPac = new ArrayList<Package>();
	private int mScreen;
	private String mUserAgent;
	
	public LoadPackage(ListView listView,WebView webView, Context context, String userAgent, int screen) {
		this.mListView = listView;
		this.mwebView = webView;
		this.mContext = context;
		this.mUserAgent = userAgent;
		this.mScreen = screen; 
	}
	
	/**
	 * Returns the live list, not a copy. It is filled on the background thread, so read it only
	 * after onPostExecute.
	 */
	public ArrayList<Package> getPackages() {
		return listPac;
	}
	
	@Override
	protected JSONArray doInBackground(String... urls) {
		
		// listPac accumulates across all URLs, while packages keeps only the last fetch.
		// onPostExecute uses the list, not the returned array.
		for (String url : urls) {
			try {
				packages = GetJSONDataUser.getJSONArrayfromURL(url,
						80, mUserAgent);
				if (packages != null) {
					int i, count = packages.length();
					for(i=0;i < count;i++){
						try {
							JSONObject onject = packages.getJSONObject(i);
							// id is parsed as an integer and price as a decimal. An element with a
							// non-integer id is skipped, as one with a missing key is.
							listPac.add(new Package(Integer.parseInt(onject.getString("id")), Double.parseDouble(onject.getString("price")), onject.getString("title"),onject.getString("downloadkey")));	
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (SSLPeerUnverifiedException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			
		}	
		return packages;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		// The adapter is built even when no package was loaded, and the list then shows empty.
		adapter = new DecoPackageListAdapter(mContext, getPackages(), mScreen);
		mListView.setAdapter(adapter);
		
	}
}
