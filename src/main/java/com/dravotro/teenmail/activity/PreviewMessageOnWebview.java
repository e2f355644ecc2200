/*
 * Renders the HTML string from the "html" intent extra in a MessageWebView. The asset folder is
 * its base URL, so relative references resolve against bundled assets.
 */
package com.dravotro.teenmail.activity;

import android.os.Bundle;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.view.MessageWebView;

public class PreviewMessageOnWebview extends DKMailActivity {
	private MessageWebView webView;
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.vtm_message_compose_body);
		webView = (MessageWebView)findViewById(R.id.id_webView_previewMail);
		String html = getIntent().getStringExtra("html");
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}
}
