/*
 * Copies text as a labeled plain-text ClipData that replaces the system's primary clip; the NewApi
 * lint check is suppressed, so this must only be built on API level 11 or later, where these
 * classes exist.
 */
package com.dravotro.teenmail.helper;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;

@SuppressLint("NewApi")
public class ClipboardManagerApi11 extends ClipboardManager {

    public ClipboardManagerApi11(Context context) {
        super(context);
    }

    @Override
    public void setText(String label, String text) {
        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clip);
    }

}
