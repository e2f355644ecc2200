/*
 * Exercises the download button of a ThemeFromServerAdapter row. With the network up, it shows
 * progress notification 1 titled with the theme name and saves the APK under external storage. It
 * then starts a view intent for the package archive and removes the notification. For a theme the
 * service answers with 404, the notification goes and nothing is installed. With no active
 * network, a toast appears and nothing starts. row starts the test servers, fetches the theme list
 * from the theme API and builds the view for position 0.
 */
package com.dravotro.teenmail.mail.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.register.GetJSONDataUser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeFromServerAdapterTest {

	private static View row(Activity activity) throws Exception {
		TestServers.start();
		// The list is fetched from the url_api_theme resource with "list" appended.
		JSONArray themes = GetJSONDataUser.getJSONArrayfromURL(activity.getString(R.string.url_api_theme) + "list", 80,
				"test");
		// With no view to reuse and no parent, getView inflates a new row for the first theme.
		return new ThemeFromServerAdapter(activity, themes, activity).getView(0, null, null);
	}

	@Test
	public void downloadButtonFetchesTheThemeAndStartsItsInstall() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View row = row(activity);
		assertEquals("Ocean", ((TextView) row.findViewById(R.id.name_app)).getText().toString());
		// The directory is created so the download has somewhere to write under Robolectric's
		// external storage.
		Environment.getExternalStorageDirectory().mkdirs();
		row.findViewById(R.id.button_download_skin_from_server).performClick();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Read right after the click, the progress notification still shows 0%.
		Notification progress = shadowOf(nm).getNotification(1);
		assertEquals("Ocean", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("0% complete", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent install = null;
		// Polls for up to about 5 s, running main-looper tasks so the finished download can post
		// the install start.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "Ocean.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent points at the saved file's absolute path.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The same APK fetched straight from the test server must match the saved file byte for
		// byte.
		try (InputStream in = new URL("http://api.decoshop.example/theme/download?key=ocean&type=apk").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertNull(shadowOf(nm).getNotification(1)); // the progress goes when done
	}

	@Test
	public void aFailedDownloadStartsNoInstall() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServers.start();
		// A hand-built list whose theme key the test server does not serve, with the themename,
		// themekey and filesize fields the adapter reads.
		JSONArray gone = new JSONArray("[{\"themename\":\"Gone\",\"themekey\":\"gone\",\"filesize\":\"1\"}]");
		new ThemeFromServerAdapter(activity, gone, activity).getView(0, null, null)
				.findViewById(R.id.button_download_skin_from_server).performClick();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Here the wait ends when the notification disappears, since no intent is expected.
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(nm).getNotification(1));
		assertNull(shadowOf(activity).getNextStartedActivity()); // the service answered 404: nothing to install
	}

	@Test
	public void offlineTheButtonSaysSo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View row = row(activity);
		// The network goes away only after the row is built, so the theme list fetch still works
		// and only the click sees no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		row.findViewById(R.id.button_download_skin_from_server).performClick();
		assertEquals(activity.getString(R.string.no_connection_internet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
