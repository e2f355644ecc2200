/*
 * Drives the move-folder list adapter directly. Each folder is a one-entry map from the folder's
 * shown name to an icon name, and the adapter makes one row view per map. The test checks the
 * label text, the icon background, reuse of a passed row view and a null list.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.teenmail.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterMoveFolderTest {

	@Test
	public void rowShowsFolderNameAndSkinIcon() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<HashMap<String, String>> folders = new ArrayList<HashMap<String, String>>();
		for (String[] f : new String[][] { { "Inbox", "icon_inbox" }, { "Trash", "icon_trash" } }) {
			HashMap<String, String> row = new HashMap<String, String>();
			// Key is the label text and value names the icon drawn on the row, so each map holds
			// exactly one entry.
			row.put(f[0], f[1]);
			folders.add(row);
		}
		ListAdapterMoveFolder adapter = new ListAdapterMoveFolder(context, folders, context.getPackageName());
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, null);
		assertEquals("Trash", ((TextView) row.findViewById(R.id.text_account)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.image_item_move)).getBackground());
		// Passing the row made for position 1 as the convert view checks that a reused view is
		// rebound to position 0's name.
		row = adapter.getView(0, row, null);
		assertEquals("Inbox", ((TextView) row.findViewById(R.id.text_account)).getText().toString());
		// A null folder list counts as empty instead of failing.
		assertEquals(0, new ListAdapterMoveFolder(context, null, context.getPackageName()).getCount());
	}
}
