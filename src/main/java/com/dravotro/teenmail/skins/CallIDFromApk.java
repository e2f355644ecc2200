package com.dravotro.teenmail.skins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Reads drawables of a skin package (another apk) by name.
 */
public class CallIDFromApk {

	/**
	 * The drawable called name in the skin package pkg. The app's own drawable is used when pkg is
	 * null, the app itself or not installed, and when the skin lacks that drawable. Null when
	 * neither has it.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable setReSourceDrawableFromAnotherApk(Context context, String pkg, String name) {
		if (pkg != null && !pkg.equals(context.getPackageName())) {
			try {
				Context skinContext = context.createPackageContext(pkg, 0);
				Resources res = skinContext.getResources();
				int id = res.getIdentifier(name, "drawable", pkg);
				if (id != 0) {
					return res.getDrawable(id);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// not installed: fall back to the app's own drawable
			}
		}
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return res.getDrawable(id);
	}

	/** The label of the skin package (the app's name for the app itself). */
	public static String getSkinNameString(Context context, ApplicationInfo info) {
		return context.getPackageManager().getApplicationLabel(info).toString();
	}
}
