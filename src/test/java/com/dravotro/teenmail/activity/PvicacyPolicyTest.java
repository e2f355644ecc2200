/*
 * Tests the web page screen that settings open for the terms. open() starts it with title, type
 * and url extras. The tests check the title, the loaded page and the skin drawables, the link
 * handling of the WebViewClient, and the back button and back key. The client is taken from the
 * WebView's shadow, so its callbacks can be called directly without a browser engine.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravotro.teenmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PvicacyPolicyTest {

	/**
	 * Asset url of the English terms page. The screen is expected to load exactly this string.
	 */
	private static final String TERMS =
			"file:///android_asset/assets/privacyandpolicy/term/dokomail-term_en.html";

	@Test
	public void showsTitleAndPageOfTheIntent() {
		PvicacyPolicy screen = open();
		assertEquals("Terms of service",
				((TextView) screen.findViewById(R.id.txt_title_inbox)).getText().toString());
		assertEquals(TERMS, shadowOf(webView(screen)).getLastLoadedUrl());
		// assertSkin compares the resource a background was created from, so these pass only with
		// the default skin.
		SmallScreensTest.assertSkin(screen, R.id.button_back_toolbar_top_inbox, R.drawable.bt_back_event);
		SmallScreensTest.assertSkin(screen, R.id.layout_navigation_bar_inobx, R.drawable.navigation_bar);
	}

	@Test
	public void mailtoLinkStartsAnEmailOtherLinksLoad() {
		PvicacyPolicy screen = open();
		WebView web = webView(screen);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View progress = screen.findViewById(R.id.progress_bar_web_infomation);

		// A mailto link is handled by the client (true) and becomes an ACTION_SEND intent with the
		// address in EXTRA_EMAIL. The web view keeps the terms page.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@mail.example"));
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "help@mail.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(TERMS, shadowOf(web).getLastLoadedUrl());

		// Finishing the page hides the progress bar. An ordinary link is then loaded by the client
		// into the same view and shows the bar again, so visibility is checked on both sides.
		client.onPageFinished(web, TERMS);
		assertEquals(View.GONE, progress.getVisibility());
		String other = "http://api.mail-help.example/help?lang=en&device=android";
		assertTrue(client.shouldOverrideUrlLoading(web, other));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Ordinary links stay inside the web view and start no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void backClosesTheScreen() {
		PvicacyPolicy screen = open();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.button_back_toolbar_top_inbox).performClick();
		assertTrue(screen.isFinishing());
		// A fresh screen is needed because the first one is already finishing.
		screen = open();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	/** Opened as the settings' terms row opens it. */
	private static PvicacyPolicy open() {
		// The extras mirror how the settings row starts the screen. Only title and url are
		// asserted on.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PvicacyPolicy.class)
				.putExtra("title", "Terms of service").putExtra("type", 1).putExtra("url", TERMS);
		return Robolectric.buildActivity(PvicacyPolicy.class, intent).setup().get();
	}

	private static WebView webView(PvicacyPolicy screen) {
		return (WebView) screen.findViewById(R.id.web_infomation);
	}
}
