/*
 * Reads the email rows of the contacts provider into Contact objects, one per non-empty address,
 * so a contact with two addresses appears twice.
 */
package com.dravotro.teenmail.mail.compose.autocomplete.mail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * To get the contact details of user
 */
@SuppressLint("NewApi")
public class ContactUtil extends Activity {
	/**
	 * Contact id, display name and the address itself (DATA); only the last two are read.
	 */
	private final static String[] PROJECTION = { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA };

	public static ArrayList<Contact> getContacts(Context context,boolean addAllConatct) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();

		// No selection, arguments or sort order, so every email row comes back in the provider's
		// default order.
		cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,PROJECTION, 
						null,null, null);

		if (cursor != null) {
			try {
				int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
				int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

				while (cursor.moveToNext()) {
					Contact contact = new Contact();

					String name = cursor.getString(nameIdx);
					String address = cursor.getString(emailIdx);

					// Rows whose address is null or empty are skipped; the name is kept as is and
					// may be null.
					if (!TextUtils.isEmpty(address)) {
						contact.contactName = name;
						contact.email = address;
						contacts.add(contact);
					}
				}
			} finally {
				// Closed in finally, so a failure while reading rows still releases the cursor.
				cursor.close();
			}
		}
		return contacts;
	}
}
