/*
 * Downloads one deco package in the background, records it in the database, then reports success
 * to a listener on the UI thread. The constructor picks external storage when it is mounted and
 * internal storage otherwise. doInBackground stores the category row, fetches the category and
 * package images and the package archive through downloadAndSaveDeco, and inserts the package row
 * only if every file was saved.
 */
package com.dravotro.teenmail.deco;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dravotro.teenmail.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDeco extends AsyncTask<String, Integer, Boolean> {
	private Package packageDeco;
	private EmojiBanner category;
	DownloadDecoListener downloadListener;
	private Context context;
	private int typeSave;

	public DownloadDeco(Context context, EmojiBanner category, Package packageDeco, DownloadDecoListener downloadListener) {
		this.context = context;
		this.downloadListener = downloadListener;
		this.category = category;
		this.category.setTitle(category.getTitle());
		this.packageDeco = packageDeco;
		this.packageDeco.setTitle(packageDeco.getTitle());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			typeSave = DataUtils.READ_FROM_SD_CARD;
		else
			typeSave = DataUtils.READ_FROM_INTERNAL;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String path = context.getResources().getString(R.string.BASE_URL) + context.getResources().getString(R.string.link_download_image);
		// The category row is written before any download, so it remains even when the package
		// later fails.
		DecoDataBase.insertCategory(context, category.getId(), category.getTitle(), "thumb.png", "image.png", "thumb.png", typeSave);

		boolean saved = downloadAndSaveDeco(path + category.getId() + "&type=category&device=android", category.getTitle(), "image.png");

		// &= on booleans does not short-circuit, so every download is attempted even after one
		// fails, and saved is true only if all five succeed.
		saved &= downloadAndSaveDeco(path + packageDeco.getDownloadKey() + "&type=shop", category.getTitle(), "thumb.png");

		// Category images go in the folder named by the category title, package files in a
		// subfolder named by the download key.
		saved &= downloadAndSaveDeco(path + packageDeco.getDownloadKey() + "&type=thumb1", category.getTitle() + "/" + packageDeco.getDownloadKey(), "thumb1.png");

		saved &= downloadAndSaveDeco(path + packageDeco.getDownloadKey() + "&type=thumb2", category.getTitle() + "/" + packageDeco.getDownloadKey(), "thumb2.png");

		Log.e("download deco", path + packageDeco.getDownloadKey() + "&type=zip");
	
		saved &= downloadAndSaveDeco(path + packageDeco.getDownloadKey() + "&type=zip", category.getTitle() + "/" + packageDeco.getDownloadKey(),
				packageDeco.getTitle() + ".zip");

		// A package with a file missing is not stored, so compose does not offer it.
		if (saved) {
			DecoDataBase.insertPackage(context, packageDeco.getId(), packageDeco.getPrice(), packageDeco.getTitle(), "thumb.png",
					"thumb1.png", "thumb2.png", category.getId(), packageDeco.getDownloadKey(), typeSave);
		}
		return saved;
	}

	/** Returns false when the file could not be downloaded or saved. */
	private boolean downloadAndSaveDeco(String strUrl, String folderName, String fileName) {
		try {
			URL url = null;
			url = new URL(strUrl);
			URLConnection ucon = url.openConnection();
			int j;
			ucon.connect();
			InputStream is = url.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Any URL containing "zip" is extracted by unZipDeco without encryption; other
			// responses are buffered whole and written encrypted by writeWithCrypto.
			if (strUrl.contains("zip")) {
				return DataUtils.unZipDeco(is, folderName, typeSave, context, packageDeco.getDownloadKey());
			} else {
				byte byt[] = new byte[1024];

				while ((j = is.read(byt)) != -1) {
					baos.write(byt, 0, j);
				}
				return DataUtils.writeWithCrypto(baos, folderName, fileName, typeSave, context);
			}
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Runs on the UI thread with the value returned by doInBackground.
		downloadListener.dataDownloadCompleted(result);
	}

	public interface DownloadDecoListener {
		/** saved is false when a file of the package could not be downloaded or saved. */
		public void dataDownloadCompleted(boolean saved);
	}

}
