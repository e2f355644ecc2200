/*
 * Shows the deco images of one folder as a static HTML page inside a given WebView. The
 * constructor filters the file names, configures the WebView and builds the page at once, so
 * creating the object is enough to display it. setContentForWeb turns each name into a path on
 * external storage or internal memory depending on typeSave. It decodes each file only to read its
 * size, then writes one linked, downscaled img tag per image.
 */
package com.dravotro.teenmail.mail.compose.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.deco.DataUtils;

import java.util.ArrayList;

public class DecoWebView {

	private String[] files;
	private ArrayList<String> mImageArray;
	private WebView webview;
	private Context mContext;
	private String mFolderName;
	private int typeSave;
	/**
	 * Page prologue: the viewport pins the width to the device and disables zooming, and the body
	 * centres the images; footer closes the same tags.
	 */
	String header = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=0\"/><style type=\"text/css\">img{padding: 2px; margin:4px};a{text-decoration:none};</style></head><body style='padding:2px;margin:4px;text-align:center;'>";
	String footer = "</body></html>";
	/**
	 * Accumulated img markup; setContentForWeb appends to it and nothing in this class clears it.
	 */
	String conten = "";

	public DecoWebView(Context context, WebView webview, String[] files, String folderName, int typeSave) {
		this.webview = webview;
		this.files = files;
		this.mContext = context;
		this.mFolderName = folderName;
		this.mImageArray = removeThumb(files);
		this.typeSave = typeSave;

		// Must stay last: initWebView renders the page straight away and reads mImageArray,
		// typeSave and mFolderName, which are all assigned above.
		initWebView(context);
	}

	private void initWebView(Context context) {
		this.webview.setFocusableInTouchMode(true);
		this.webview.setFocusable(true);
		this.webview.setVerticalScrollBarEnabled(false);
		this.webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				url.startsWith("deco");
				// every link is consumed, none is loaded
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// The client is installed before any content is loaded, so link handling is already in
		// place for the first page.
		setContentForWeb(this.webview);
	}

	public void setContentForWeb(WebView web) {

		Log.i("DecoWebView", "SetContainForWeb");
		int numberImage = mImageArray.size();
		String path = "";
		for (int i = 0; i < numberImage; i++){
			StringBuilder strb = new StringBuilder();
			// The SD card layout nests folders: external storage root, then folder_root, then the
			// folder, then the image name.
			if( typeSave == DataUtils.READ_FROM_SD_CARD){
				strb.append(Environment.getExternalStorageDirectory()).append("/").append(mContext.getResources().getString(R.string.folder_root)).append("/").append(mFolderName).append("/").append(mImageArray.get(i));
			}else{
				// Internal memory uses flat file names, so folder separators become underscores:
				// folder "a/b" with image "x.vtm" gives root + folder_root + "_a_b_x.vtm". Once no
				// slash is left, rewriting the field again on later passes changes nothing.
				mFolderName = mFolderName.replace("/", "_");
				strb.append(mContext.getString(R.string.path_folder_root_intenal_memory)).append(mContext.getString(R.string.folder_root)).append("_").append(mFolderName).append("_").append(mImageArray.get(i));
			}
			path = strb.toString();
			try {
				// decodeFile returns null for a missing or undecodable file, so getWidth throws
				// and the catch below skips that one image while the loop goes on.
				Bitmap bmp = BitmapFactory.decodeFile(path);
				int width = bmp.getWidth(); 
				int height = bmp.getHeight();
				this.conten =  this.conten+
						"<a href=deco://"+path+"><img src='file:///"+path+"' width='"+(width>30?width/3:width)+"' height='"+
						(height>30?height/3:height)+"' border=\"0\"/></a> ";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String html = header+this.conten.trim()+footer;
		web.loadDataWithBaseURL("x-data://base", html.trim(), "text/html", "UTF-8", null);
		web.setBackgroundResource(R.drawable.login_bg);
	}

	private void processClick() {
		Log.d("webView", "processClick()");
	}

	private ArrayList<String> removeThumb(String[] imgList) {
		ArrayList<String> arListImg = new ArrayList<String>();
		int n = imgList.length;
		for (int i = 0; i < n; i++) {
			// Keeps, rather than drops, every name that contains ".vtm" anywhere, in input order;
			// names without it are left out.
			if (imgList[i].contains(".vtm")) {
				arListImg.add(imgList[i]);
			}
		}
		return arListImg;
	}
}
