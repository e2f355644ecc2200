/*
 * Fetches a fixed image list off the UI thread, then on the UI thread parses it into DecoImage
 * objects and hands them to the listener given to the constructor.
 */
package com.dravotro.teenmail.deco;

import android.os.AsyncTask;

import com.dravotro.teenmail.register.GetJSONDataUser;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;

public class LoadDecoNetwork extends AsyncTask<String, Integer, JSONArray>{
	
	public interface DataDownloadListener {
        public void dataDownloadCompleted (ArrayList<DecoImage> decoImages);
    }
	DataDownloadListener dataListener;
	
	public LoadDecoNetwork(DataDownloadListener listener) {
		dataListener = listener;
	}
	
	@Override
	protected JSONArray doInBackground(String... urls) {
		
		// The urls passed to execute are not read; the address is fixed here.
		String url = "http://api.decoshop.example/shop/image?package=2";
		JSONArray images = null;
        
		try {
			images = GetJSONDataUser.getJSONArrayfromURL(url,
					80, "DoKoMailAndroid");
		} catch (SSLPeerUnverifiedException e) {
			e.printStackTrace();
		}
		return images;
		
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		
		// A failed fetch leaves result null, and the listener is still called with an empty list,
		// so dataListener must not be null.
		ArrayList<DecoImage> arlDecoImg = result != null ? GetDecoFromJSON.getArrayImage(result)
				: new ArrayList<DecoImage>();
		dataListener.dataDownloadCompleted(arlDecoImg);
	}
	
}
