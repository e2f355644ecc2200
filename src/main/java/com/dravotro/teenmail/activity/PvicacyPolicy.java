/*
 * Displays a web page, with its title and URL taken from the launching intent, under a toolbar
 * skinned from the package name saved in preferences. onCreate binds and skins the views in
 * initComponent, then setContent loads the URL. A WebViewClient subclass keeps link navigation
 * inside the WebView, shows the progress bar while a link loads and hides it when a page finishes.
 * Mailto links are handed to a send intent instead. The back button and the system back key both
 * close the screen with a fade animation.
 */
package com.dravotro.teenmail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.skins.CallIDFromApk;
import com.dravotro.teenmail.skins.PreferenceSkin;

public class PvicacyPolicy extends DKMailActivity implements
		View.OnClickListener {
	private ProgressBar loadding;
	private WebView webView;
	private TextView txtTitle;
	private ImageButton buttonBack;
	private RelativeLayout backgroundTop;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.webview_row);
		initComponent();
		// initComponent must run first, because setContent writes to txtTitle and webView, which
		// initComponent binds.
		setContent();
		
	}

	
	private void setPageLoadOnWebView(String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);

		// This replaces the client set in initComponent with a new instance of the same class.
		webView.setWebViewClient(new WebViewClientLoadig());

	}

	private void initComponent() {
		
		
		// Skin package whose drawables are then looked up by name for the back button and the
		// navigation bar.
		String packageSkin = PreferenceSkin.getPackagePreference("packageSkin", getApplicationContext());
		this.webView = (WebView) findViewById(R.id.web_infomation);
		this.webView.setWebViewClient(new WebViewClientLoadig());
		this.loadding = (ProgressBar) findViewById(R.id.progress_bar_web_infomation);		
		buttonBack = (ImageButton) findViewById(R.id.button_back_toolbar_top_inbox);
		buttonBack.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txt_title_inbox);
		backgroundTop = (RelativeLayout) findViewById(R.id.layout_navigation_bar_inobx);
		
		buttonBack.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageSkin, "bt_back_event"));
		backgroundTop.setBackgroundDrawable(CallIDFromApk.setReSourceDrawableFromAnotherApk(getApplicationContext(), packageSkin, "navigation_bar"));
		
	
	}

	private void setContent() {

		final Intent intent = getIntent();
		txtTitle.setText(intent.getStringExtra("title"));
		// A missing type gives -1. Only 0 and 1 load the URL, and both load it the same way, so
		// any other value leaves the WebView empty.
		int type = intent.getIntExtra("type", -1);
		String url = intent.getStringExtra("url");
		switch (type) {
		case 0: {
			setPageLoadOnWebView(url);
			break;
		}
		case 1: {
			setPageLoadOnWebView(url);
			
			break;
		}
		}

	}

	private class WebViewClientLoadig extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if(url.startsWith("mailto:")){			
			
				// Hand mail links to an e-mail app instead of loading them
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("text/plain");  
			    // replace removes every "mailto:" in the link, and whatever remains, including any
			    // query part, becomes the only recipient.
			    String [] tos ={url.replace("mailto:", "")};
			    
			      // recipient, empty subject and empty body
			    emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			   
			    startActivity(emailIntent);
			    
			}
			else{

				// Makes the spinner visible for navigation started from inside the page;
				// onPageFinished hides it again.
				if (!loadding.isShown())
					loadding.setVisibility(View.VISIBLE);
				view.loadUrl(url);
			}

			// Returning true tells the WebView that the app has handled the URL, so the WebView
			// does not load it on its own; the non-mail branch has already loaded it into the same
			// view.
			return true;

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (loadding.isShown())
				loadding.setVisibility(View.GONE);

		}

	}


	public void onClick(View v) {
		
		// Only the toolbar back button is handled; clicks from any other view are ignored.
		if(v == buttonBack)
		{
			this.overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
			finish();
		}
	}
	

	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
		finish();
	}

}
