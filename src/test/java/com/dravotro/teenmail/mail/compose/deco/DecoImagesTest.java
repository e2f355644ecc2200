/*
 * Downloads deco packages from the test shop and checks the two ways they are shown: a grid
 * adapter of animated GIF views and an HTML page loaded into a WebView. The shared download helper
 * fetches the zip, unpacks it to the internal or SD-card location chosen by typeSave, and returns
 * the sorted list of files that both views take as input.
 */
package com.dravotro.teenmail.mail.compose.deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.deco.DataUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoImagesTest {

	/** Downloads a package's zip from the shop and saves it as DownloadDeco does. */
	static String[] download(Context context, String folder, String key, int typeSave) throws Exception {
		TestServers.start();
		// The package key goes in the query string, and the response body is read as the zip.
		InputStream is = new URL("http://api.decoshop.example/shop/download?key=" + key + "&type=zip").openStream();
		DataUtils.unZipDeco(is, folder, typeSave, context, key);
		String[] files = DataUtils.getListFile(folder, typeSave, context);
		// Sorting makes the adapter positions follow the file numbers, so smiles-01.vtm is item 0.
		Arrays.sort(files);
		return files;
	}

	@Test
	public void gridShowsEachDownloadedDecoAsAPlayingGif() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String[] files = download(context, "Emoji/smiles", "smiles", DataUtils.READ_FROM_INTERNAL);
		ImageAdapter adapter = new ImageAdapter(context, "Emoji/smiles", files, new int[] { 96, 96 },
				DataUtils.READ_FROM_INTERNAL);
		assertEquals(3, adapter.getCount());
		assertEquals("smiles-01.vtm", adapter.getItem(0));
		View view = adapter.getView(2, null, null);
		assertTrue(view instanceof GifMovieView);
		// The grid cell width comes from the size passed in, 96, while the measured width below
		// comes from the GIF itself.
		assertEquals(96, view.getLayoutParams().width);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(48 + 4, view.getMeasuredWidth()); // the GIF's own width and the padding
	}

	@Test
	public void webViewShowsTheDecosAtAThird() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String[] files = download(context, "Emoji/hearts", "hearts", DataUtils.READ_FROM_SD_CARD);
		WebView web = new WebView(context);
		new DecoWebView(context, web, files, "Emoji/hearts", DataUtils.READ_FROM_SD_CARD);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		for (int i = 1; i <= 4; i++) {
			// Each of the four heart files must appear as an image tag sized 16 by 16.
			assertTrue(html, html.contains("hearts-0" + i + ".vtm' width='16' height='16'"));
		}
		assertTrue(html, !html.contains("icon"));
	}
}
