package com.dravotro.teenmail;

import android.app.Application;

import com.dravotro.teenmail.deco.DataUtils;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;

import java.io.File;

public class DKMail extends Application {

	/**
	 * Position of the menu entry last chosen (see DecoManage.openMenuItem): 0 compose, 1 to 6
	 * the mailbox folders, 7 the deco shop, 8 settings.
	 */
	public static int MENU_ITEM;

	private static DKMail instance;

	public static DKMail getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The deco database is copied once from the assets; after that the shop writes to it.
		File database = new File(getString(R.string.path_root_database));
		if (!database.exists()) {
			File folder = database.getParentFile();
			if (folder != null) {
				folder.mkdirs();
			}
			DataUtils.copyDataBase(this);
		}
	}

	/**
	 * Deletes everything the app has stored in its data folder (preferences, databases, files,
	 * cache), except the native libraries in "lib".
	 */
	public void clearApplicationData() {
		File appDir = getFilesDir().getParentFile();
		if (appDir == null || !appDir.exists()) {
			return;
		}
		String[] children = appDir.list();
		if (children == null) {
			return;
		}
		for (String child : children) {
			if (!child.equals("lib")) {
				ActivitySettingsList.deleteDir(new File(appDir, child));
			}
		}
	}
}
