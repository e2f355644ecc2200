package com.dravotro.teenmail.helper;

import android.content.Context;

/**
 * Puts text on the system clipboard; ClipboardManagerApi1 and ClipboardManagerApi11 do it with the
 * clipboard of their API level.
 */
public abstract class ClipboardManager {

    protected Context mContext;

    public ClipboardManager(Context context) {
        mContext = context;
    }

    /**
     * @param label user-visible description of the clip
     * @param text the text to copy
     */
    public abstract void setText(String label, String text);
}
