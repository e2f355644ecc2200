package com.dravotro.teenmail.deco;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravotro.teenmail.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows the preview images of a deco package in a WebView. The array is the shop's answer to
 * shop/image?package=: one element per image, with its "filename" (the image's address) and
 * "width". The progress bar shows while the
 * page loads and is hidden when it has loaded.
 */
public class ContentWebView {

	private Context mContext;
	private WebView mWebView;
	private JSONArray mImages;
	private ProgressBar mLoadding;

	public ContentWebView(Context context, WebView webView, JSONArray images, ProgressBar loadding) {
		this.mContext = context;
		this.mWebView = webView;
		this.mImages = images;
		this.mLoadding = loadding;
	}

	public void setContentForWeb() {
		String baseUrl = mContext.getResources().getString(R.string.BASE_URL);

		ArrayList<DecoImage> images = GetDecoFromJSON.getArrayImage(mImages);
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>");
		html.append("<body style=\"margin:0;padding:4px;text-align:center;\">");
		for (DecoImage image : images) {
			html.append("<img src=\"").append(TextUtils.htmlEncode(image.getFileName())).append("\"");
			if (image.getWidth() > 0) {
				html.append(" width=\"").append(image.getWidth()).append("\"");
			}
			html.append(" style=\"max-width:100%;height:auto;margin:4px;\"/>");
		}
		html.append("</body></html>");

		mLoadding.setVisibility(View.VISIBLE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mLoadding.setVisibility(View.GONE);
			}
		});
		mWebView.loadDataWithBaseURL(baseUrl, html.toString(), "text/html", "utf-8", null);
	}
}
