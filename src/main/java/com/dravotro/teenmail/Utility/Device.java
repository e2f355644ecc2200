package com.dravotro.teenmail.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Device {

	/** Suffix of the packages that hold skins: the app's package name + ".skin". */
	private static final String SKIN_PACKAGE_SUFFIX = ".skin";

	// Check internet connection.
	public static boolean checkInternetConnect(Context cxt) {
		ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		return (info != null) && info.isAvailable() && info.isConnected();
	}

	/** Width of the screen in pixels. */
	@SuppressWarnings("deprecation")
	public static int getWithHeightScreenDevices(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * The skins that can be chosen: first the app itself (its own drawables are the default skin),
	 * then the installed skin packages (named the app's package + ".skin..."), by package name.
	 */
	public static List<ApplicationInfo> getAllSkininstalled(Context context) {
		List<ApplicationInfo> skins = new ArrayList<ApplicationInfo>();
		skins.add(context.getApplicationInfo());
		String prefix = context.getPackageName() + SKIN_PACKAGE_SUFFIX;
		List<ApplicationInfo> installed = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.startsWith(prefix)) {
				installed.add(info);
			}
		}
		Collections.sort(installed, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				return a.packageName.compareTo(b.packageName);
			}
		});
		skins.addAll(installed);
		return skins;
	}

	/** Hands the downloaded skin apk at apkPath to the package installer. */
	public static void installFileSkinFromServer(Activity activity, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
