/*
 * Checks two helpers under Robolectric: a contacts search run over the DeviceContacts provider in
 * this package, and two clipboard wrappers that put text on the system clipboard. The search test
 * fills the provider through the content resolver and reads each returned cursor as one
 * space-joined list of addresses, so each expected string fixes both which rows come back and
 * their order.
 */
package com.dravotro.teenmail.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Adds one email row per call, with the same name in display_name and Email.DISPLAY_NAME;
	 * times_contacted sets the order the expected lists follow, and data9 gives the search another
	 * name to match on.
	 */
	private void addEmail(long contact, String name, String address, String data9, int times) {
		ContentValues v = new ContentValues();
		v.put(Email.CONTACT_ID, contact);
		v.put("display_name", name);
		v.put(Email.DISPLAY_NAME, name);
		v.put(Email.DATA, address);
		v.put("data9", data9);
		v.put("times_contacted", times);
		context.getContentResolver().insert(Email.CONTENT_URI, v);
	}

	/**
	 * Reads the whole cursor and then closes it, so each search result is released before the next
	 * search; a cursor with no rows gives "".
	 */
	private static String addresses(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(c.getColumnIndex(Email.DATA))).append(' ');
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void searchContactsFindsEveryAddressOfMatchingContactsMostContactedFirst() {
		DeviceContacts.install();
		addEmail(1, "Ann Lee", "ann@mail.example", null, 1);
		addEmail(1, "Ann Lee", "lee@work.example", null, 5);
		addEmail(2, "Bob Stone", "bob@mail.example", "Jo Ann", 9);
		addEmail(3, "Cat", "cat@mail.example", null, 20);
		ContactsSdk5p contacts = new ContactsSdk5p(context);

		// "lee" matches Ann Lee by name, which brings both her addresses
		assertEquals("lee@work.example ann@mail.example", addresses(contacts.searchContacts("lee")));
		// "ann" also matches a later word of data9
		assertEquals("bob@mail.example lee@work.example ann@mail.example",
				addresses(contacts.searchContacts("ann")));
		// nothing matches: the empty id list still makes a valid query
		assertEquals("", addresses(contacts.searchContacts("zed")));
		// The provider keeps its last filter cursor in a static field, so this line can check that
		// the search closed it even when it matched no rows.
		assertTrue(DeviceContacts.lastFilter.isClosed()); // the filter's empty cursor too
		assertNull(contacts.searchContacts(null));
	}

	@Test
	public void clipboardManagersPutTextOnTheClipboard() {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the text is checked for this wrapper; the label passed in is never asserted.
		new ClipboardManagerApi1(context).setText("ignored", "first");
		assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		new ClipboardManagerApi11(context).setText("Address", "ann@mail.example");
		assertEquals("ann@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Address", clipboard.getPrimaryClipDescription().getLabel().toString());
	}
}
