/*
 * Builds an ImageAdapter on the ids 1 and 2 and checks that it reports two cells, that the second
 * cell's image view ends up with a drawable, and that passing a cell back in as the reuse view
 * returns that same view.
 */
package com.dravotro.teenmail.section.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

	@Test
	public void eachCellShowsItsCategoryThumbnail() throws Exception {
		TestServers.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageAdapter adapter = new ImageAdapter(activity, new ArrayList<Integer>(Arrays.asList(1, 2)));
		assertEquals(2, adapter.getCount());
		View cell = adapter.getView(1, null, null);
		ImageView image = (ImageView) cell.findViewById(R.id.image_GridView);
		// The drawable may still be null when getView returns, so this polls up to 100 times,
		// sleeping 50 ms and idling the main looper each time, which caps the wait near 5 seconds.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getDrawable());
		assertEquals(cell, adapter.getView(1, cell, null));
		assertEquals(0, new ImageAdapter((android.content.Context) activity).getCount()); // no list: no cells
	}
}
