package com.dravotro.teenmail.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's contacts for tests: email rows of the contacts provider's data view in SQLite
 * (display_name is the contact's name, data4 = Email.DISPLAY_NAME the address's own name).
 * Email.CONTENT_URI queries the rows; its filter URI gives the contact ids whose name or address
 * starts with the text (or has a word starting with it).
 */
public class DeviceContacts extends ContentProvider {
	private SQLiteDatabase db;
	/** The cursor of the last filter query, which its caller must close. */
	static Cursor lastFilter;

	/** Registers the provider; tests fill it through ContentResolver.insert(Email.CONTENT_URI). */
	public static void install() {
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
				+ " data4 TEXT, mimetype TEXT, data1 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, times_contacted INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 4 && path.get(2).equals("filter")) {
			String text = path.get(3);
			return lastFilter = db.query("data", projection,
					"display_name LIKE ? OR display_name LIKE ? OR data1 LIKE ?",
					new String[] { text + "%", "% " + text + "%", text + "%" }, null, null, null);
		}
		return db.query("data", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
	}

	@Override public String getType(Uri uri) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
