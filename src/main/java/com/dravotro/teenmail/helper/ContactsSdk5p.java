/*
 * Finds email rows matching typed text in two queries: the Email filter URI yields matching
 * contact IDs, then the Email table is searched for email rows whose contact is among them or
 * whose data7 to data9 columns hold the text at the start or after a space. Results come
 * most-contacted first, then by display name and _id. A null name returns null; otherwise the
 * caller owns the returned cursor and must close it.
 */
package com.dravotro.teenmail.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;

public class ContactsSdk5p extends ContactsSdk5 {

    public ContactsSdk5p(Context context) {
        super(context);
    }

    @Override
    public Cursor searchContacts(CharSequence name) {
        Cursor cursor = null;

        if (name == null) {
            return null;
        }

        String nameString = name.toString();

        // query a cursor that returns contact IDs that
        // match the query
        Uri queryUri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI,
                Uri.encode(nameString));
        Cursor queryCursor = mContentResolver.query(queryUri,
                new String[] { Email.CONTACT_ID }, null,
                null, null);

        // IDs are joined as a comma list, such as 12,40,41; if none match, it stays empty.
        StringBuilder builder = new StringBuilder();

        if (queryCursor != null && queryCursor.getCount() > 0) {
            boolean first = true;
            while (queryCursor.moveToNext()) {
                if (first) {
                    first = false;
                } else {
                    // insert comma
                    builder.append(",");
                }

                // save ID for search
                builder.append(queryCursor.getLong(0));
            }
        }
        // The first cursor is closed here, since only its IDs are needed.
        if (queryCursor != null) {
            queryCursor.close();
        }

        final String WHERE_CLAUSE = "mimetype = 'vnd.android.cursor.item/email_v2'"
                                    + " AND (contact_id IN (" + builder.toString()
                                    + ")" + " OR data7 LIKE ?"
                                    + " OR data7 LIKE ?"
                                    + " OR data8 LIKE ?"
                                    + " OR data8 LIKE ?"
                                    + " OR data9 LIKE ?"
                                    + " OR data9 LIKE ?"
                                    + ")";

        String keyword = name.toString() + "%";
        // For the text Bo, keyword Bo% matches Bob and spacedKeyword % Bo% matches Ann Bolt; each
        // column gets both patterns in turn.
        String spacedKeyword = "% " + keyword;

        final String[] WHERE_ARGS = {
                keyword, spacedKeyword, keyword, spacedKeyword, keyword,
                spacedKeyword
            };

        // search the email table for rows whose contact ID matched above
        // or whose data7-data9 columns start with the keyword
        cursor = mContentResolver.query(Email.CONTENT_URI, PROJECTION,
                WHERE_CLAUSE, WHERE_ARGS, "times_contacted DESC, display_name, _id");

        if (cursor != null) {
            cursor.getCount(); // force query execution
        }

        return cursor;
    }

}
