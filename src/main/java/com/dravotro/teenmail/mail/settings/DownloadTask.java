/*
 * Downloads the file at params[0] into external storage as the given name plus ".apk", showing
 * percent progress through a NotificationHelper. When the copy completes and the path still
 * resolves inside storage, it passes the file name to the registered ThemeDownloaded listener.
 * setOnThemeDownloadListener must be called before execute, because onPostExecute calls the
 * listener.
 */
package com.dravotro.teenmail.mail.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Void> {

	private static final String PEFERENCE_FILE = "preference";
	private static final String ISDOWNLOADED = "isdownloaded";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Context context;
	private String fileName;
	private NotificationHelper mNotificationHelper;
	/**
	 * Set only after every byte is written and the streams are closed; read in onPostExecute.
	 */
	private boolean downloaded;
	public DownloadTask(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName + ".apk";
		// The notification gets the name without the ".apk" suffix.
		mNotificationHelper = new NotificationHelper(context,fileName);
	}

	@Override
	protected void onPreExecute() {
		mNotificationHelper.createNotification();
	}

	@Override
	protected Void doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		try {

			URL url = new URL(params[0]);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// Can be -1 when the server sends no length; progress is then never published.
			int lenghtOfFile = conexion.getContentLength();
			String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			// A name whose canonical path leaves the storage directory returns null, ending the
			// task with downloaded still false.
			File outFile = resolveInside(new File(storageDir), fileName);
			if (outFile == null) {
				return null;
			}
			input = new BufferedInputStream(url.openStream());
			 Log.d("ANDRO_ASYNC", "Lenght of file: " + storageDir + File.separator + fileName);
			output = new FileOutputStream(outFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress, when the server gave the length....
				if (lenghtOfFile > 0) {
					Log.d("%Percentage%", "" + (int) ((total * 100) / lenghtOfFile));
					// Percent of bytes read: 256,000 of 512,000 gives (256,000*100)/512,000 = 50;
					// the long total keeps the product from overflowing int.
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			downloaded = true;
		} catch (Exception e) {
			Log.e("DownloadTask", "Theme download failed: " + e);
		} finally {
			try {
				// Closing again after a successful close has no effect on these stream types; this
				// path covers early exceptions.
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		mNotificationHelper.progressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		mNotificationHelper.completed();
		// The path is checked again before the listener is told the file is ready.
		if (downloaded && resolveInside(Environment.getExternalStorageDirectory(), fileName) != null) {
			mDownloadListen.onThemeDownloadListener(fileName);
		}
	}

	/**
	 * Canonicalizes both paths and requires the target to begin with the base plus a separator, so
	 * a base ending in /0 does not accept a target under /01. Any IOException returns null.
	 */
	private static File resolveInside(File baseDir, String name) {
		try {
			String base = baseDir.getCanonicalPath();
			File target = new File(baseDir, name);
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.getCanonicalPath().startsWith(prefix) ? target : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static interface ThemeDownloaded {
		public void onThemeDownloadListener(String fileName);
	}

	private ThemeDownloaded mDownloadListen;

	public void setOnThemeDownloadListener(ThemeDownloaded listenner) {
		mDownloadListen = listenner;
	}
}
