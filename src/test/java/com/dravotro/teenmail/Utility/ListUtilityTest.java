/*
 * Robolectric tests of two utilities. One is the pair of navigation helpers that check and hide
 * rows of the menu ListView. The other is ScaleDrawableFromBitmap, whose width and height factors
 * are checked on a bitmap and on a PNG stream, and whose out-of-memory case must give null.
 */
package com.dravotro.teenmail.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ListView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.action.content.view.SitesAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListUtilityTest {

	/**
	 * Single choice mode makes the list track a checked position, and setting it as the content
	 * view lets it be laid out.
	 */
	private static ListView menu(Activity activity) {
		ListView list = new ListView(activity);
		list.setAdapter(new SitesAdapter(activity, R.array.list_menu, R.array.list_filder, R.array.list_icon, null));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		activity.setContentView(list);
		return list;
	}

	/** As MessageList marks the menu entry the user last chose (GlobalListView), and hides one. */
	@Test
	public void menuMarksTheLastChosenEntryAndHidesAnEntry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = menu(activity);
		GlobalListView.setListPosition(3);
		NavigationBar.setListviewSelection(list, GlobalListView.getListPosition());
		// The check is not applied at once; it shows only after the main looper runs the queued
		// work.
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition()); // after the pending layout
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCheckedItemPosition());

		NavigationBar.disableItemOnListView(list, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// the list is scrolled (first visible 1): the row hidden is entry 2's
		assertEquals(1, list.getFirstVisiblePosition());
		// ListView has children only for visible rows, so entry 2 is child 2 minus the first
		// visible position.
		assertEquals(android.view.View.GONE, list.getChildAt(2 - list.getFirstVisiblePosition()).getVisibility());
		// GlobalListView holds the position statically, so it is set again here to keep the 3 from
		// above out of later tests.
		GlobalListView.setListPosition(1);
	}

	@Test
	public void scalesByFactors() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// Width is multiplied by the first factor and height by the second: 100 by 50 becomes 200
		// by 25.
		Drawable scaled = ScaleDrawableFromBitmap.scaleDrawable(new BitmapDrawable(bitmap), 2, 0.5f);
		assertEquals(200, ((BitmapDrawable) scaled).getBitmap().getWidth());
		assertEquals(25, ((BitmapDrawable) scaled).getBitmap().getHeight());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		scaled = ScaleDrawableFromBitmap.scaleDrawable(new ByteArrayInputStream(png.toByteArray()),
				activity.getResources(), 0.5f, 2);
		assertEquals(50, ((BitmapDrawable) scaled).getBitmap().getWidth());
		assertEquals(100, ((BitmapDrawable) scaled).getBitmap().getHeight());

		InputStream outOfMemory = new InputStream() {
			@Override
			public int read() {
				// The first read fails as if decoding had run out of memory.
				throw new OutOfMemoryError();
			}
		};
		assertNull(ScaleDrawableFromBitmap.scaleDrawable(outOfMemory, activity.getResources(), 1, 1));
	}
}
