/*
 * Copies text with the old android.text clipboard service, which takes no label, so the label
 * argument is dropped; mContext comes from the base class.
 */
package com.dravotro.teenmail.helper;

import android.content.Context;

@SuppressWarnings("deprecation")
public class ClipboardManagerApi1 extends ClipboardManager {


    public ClipboardManagerApi1(Context context) {
        super(context);
    }

    @Override
    public void setText(String label, String text) {
        android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
    }

}
