/*
 * Checks that ContactUtil.getContacts turns the DeviceContacts provider's rows into Contact
 * objects. Four rows go in: two for Ann Lee, one with an empty address and one with no name. Three
 * contacts are expected, in insertion order: the row with the empty address is dropped, and the
 * nameless row is kept with a null name.
 */
package com.dravotro.teenmail.mail.compose.autocomplete.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.dravotro.teenmail.helper.DeviceContacts;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Leaves contact_id and times_contacted unset, so the rows differ only in name and address.
	 */
	private void addEmail(String name, String address) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put(Email.DISPLAY_NAME, name);
		v.put(Email.DATA, address);
		context.getContentResolver().insert(Email.CONTENT_URI, v);
	}

	@Test
	public void getContactsGivesOneContactPerAddress() {
		DeviceContacts.install();
		addEmail("Ann Lee", "ann@mail.example");
		addEmail("Ann Lee", "lee@work.example");
		addEmail("No Mail", "");
		addEmail(null, "x@mail.example");

		ArrayList<Contact> contacts = ContactUtil.getContacts(context, true);
		assertEquals(3, contacts.size());
		assertEquals("Ann Lee", contacts.get(0).contactName);
		assertEquals("ann@mail.example", contacts.get(0).email);
		assertEquals("lee@work.example", contacts.get(1).email);
		assertNull(contacts.get(2).contactName);
		assertEquals("x@mail.example", contacts.get(2).email);
	}
}
