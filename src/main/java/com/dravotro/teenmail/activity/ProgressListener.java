/*
 * Callbacks to show, update and hide a progress indicator, identified by tag, with maximum,
 * current value and indeterminate flag.
 */
package com.dravotro.teenmail.activity;

import android.content.Context;

public interface ProgressListener {
    void showProgress(Context context, String tag, String title, long max, long progress, boolean indeterminate);
    void updateProgress(Context context, String tag, String title, long max, long progress, boolean indeterminate);
    void hideProgress(Context context);
}
