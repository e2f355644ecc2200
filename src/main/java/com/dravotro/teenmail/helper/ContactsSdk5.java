package com.dravotro.teenmail.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * Looks up email addresses in the contacts (ContactsContract, API level 5).
 */
public class ContactsSdk5 {

    /** Columns of the email rows searchContacts returns. */
    protected static final String[] PROJECTION = {
        Email._ID,
        Email.DISPLAY_NAME,
        Email.DATA,
        Email.CONTACT_ID
    };

    protected Context mContext;
    protected ContentResolver mContentResolver;

    public ContactsSdk5(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    /**
     * The email rows whose contact name or address matches name, or null for a null name.
     */
    public Cursor searchContacts(CharSequence name) {
        if (name == null) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(name.toString()));
        Cursor cursor = mContentResolver.query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            cursor.getCount(); // force query execution
        }
        return cursor;
    }
}
