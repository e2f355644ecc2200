/*
 * Checks several small activities under Robolectric: the main screen's offline alert, the HTML
 * preview web view, and the move-folder and search screens opened from a folder intent.
 * assertSkin, shared with PvicacyPolicyTest, checks that a view's background was made from a given
 * drawable resource.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	@Test
	public void mainDokomailAlertsOnlyWhenOffline() {
		Robolectric.buildActivity(MainDokomail.class).setup();
		// With the default shadow connectivity a network is reported, so no alert is expected.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports being offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainDokomail.class).setup();
		assertEquals("No internet connection!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void previewShowsTheHtmlExtra() {
		String html = "<p>Hello <b>Ann</b></p>";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewMessageOnWebview.class)
				.putExtra("html", html);
		// The html extra is passed unchanged to loadDataWithBaseURL with the assets folder as
		// base, so relative references resolve to app assets.
		Activity screen = Robolectric.buildActivity(PreviewMessageOnWebview.class, intent).setup().get();
		ShadowWebView.LoadDataWithBaseURL shown =
				shadowOf((android.webkit.WebView) screen.findViewById(R.id.id_webView_previewMail))
						.getLastLoadDataWithBaseURL();
		assertEquals(html, shown.data);
		assertEquals("file:///android_asset/", shown.baseUrl);
		assertEquals("text/html", shown.mimeType);
	}

	@Test
	public void moveFolderAndSearchOpenAsWritten() throws Exception {
		Activity move = Robolectric.buildActivity(MoveFolder.class).setup().get();
		assertFalse(move.isFinishing());

		Account account = TestServers.signedIn(move);
		MessageList.actionHandleFolder(move, account, "INBOX");
		// The folder intent from actionHandleFolder is retargeted to Search, so Search starts with
		// exactly the extras a folder open carries.
		Intent intent = shadowOf(move).getNextStartedActivity().setClass(move, Search.class);
		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		// Search records the opened account in the static MessageList.accountUuid and shows the
		// folder name as its title.
		assertEquals(account.getUuid(), MessageList.accountUuid);
		assertEquals("INBOX", ((TextView) search.findViewById(R.id.txt_title_inbox)).getText().toString());
		assertSkin(search, R.id.toolbar_top, R.drawable.navigation_bar);
		View progress = search.findViewById(R.id.message_list_progress);
		// Waits about 10 s at most for the folder load. A gone progress bar and no toast mean the
		// load ended without error.
		for (int i = 0; i < 100 && progress.getVisibility() != View.GONE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(search.isFinishing());
	}

	/** The view shows the app's own skin drawable (the default skin). */
	public static void assertSkin(Activity screen, int view, int drawable) {
		View v = screen.findViewById(view);
		assertNotNull(v.getBackground());
		// getCreatedFromResId gives the resource id the drawable was loaded from, so a drawable
		// built from another resource, or built in code, fails the check.
		assertEquals(drawable, shadowOf(v.getBackground()).getCreatedFromResId());
	}
}
