/*
 * Shows an ongoing status-bar notification that reports a download's percentage, updates it in
 * place, and removes it when done. createNotification must run first, because it sets
 * mNotificationManager, mNotification and mContentIntent; progressUpdate and completed read those
 * fields and would throw NullPointerException without them. All three calls use NOTIFICATION_ID,
 * so each post replaces the same entry instead of adding one.
 */
package com.dravotro.teenmail.mail.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravotro.teenmail.R;

public class NotificationHelper {

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;

	/**
	 * Every instance uses this same value, so two helpers alive at once post to, and cancel, one
	 * shared entry.
	 */
	private int NOTIFICATION_ID = 1; // change for each notification

	private Context mContext;

	public NotificationHelper(final Context context, String title) {
		this.mContext = context;
		this.mContentTitle = title;
	}

	@SuppressWarnings("deprecation")
	public void createNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = mContext.getString(R.string.download_ticker);
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		CharSequence contentText = "0% complete";
		Intent notificationIntent = new Intent();
		mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
		// Assigning the flag, rather than OR-ing it in, replaces any earlier flags; the ongoing
		// flag keeps the user from swiping the entry away.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}

	@SuppressWarnings("deprecation")
	public void progressUpdate(int percentageComplete) {
		// For example, 42 gives "42% complete"; nothing clamps the value, so numbers outside 0 to
		// 100 show as given.
		CharSequence contentText = percentageComplete + "% complete";
		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
		// Re-posting the same Notification object under the same id refreshes the existing entry.
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}

	public void completed() {
		// Removes the progress notification once the download is done
		mNotificationManager.cancel(NOTIFICATION_ID);

	}
}
