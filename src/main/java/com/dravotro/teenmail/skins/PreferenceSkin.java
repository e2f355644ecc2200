package com.dravotro.teenmail.skins;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen skin and home layout, kept in the "skin" SharedPreferences:
 * "packageSkin" (skin package), "positionSkin" (its row in the skin list), "labelSkin" (its
 * name), "switchSkin" ("menu" or "grid" home) and "notification".
 */
public class PreferenceSkin {

	private static final String PREFERENCES_NAME = "skin";
	private static final String KEY_PACKAGE = "packageSkin";
	private static final String KEY_SWITCH = "switchSkin";
	private static final String KEY_POSITION = "positionSkin";
	private static final String KEY_LABEL = "labelSkin";
	private static final String KEY_NOTIFICATION = "notification";

	private static SharedPreferences getStore(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "packageSkin" defaults to the app's own package, "switchSkin" to "menu"; other keys to null.
	 */
	public static String getPackagePreference(String key, Context context) {
		String defaultValue = null;
		if (KEY_PACKAGE.equals(key)) {
			defaultValue = context.getPackageName();
		} else if (KEY_SWITCH.equals(key)) {
			defaultValue = "menu";
		}
		return getStore(context).getString(key, defaultValue);
	}

	/** The name of the chosen skin; the app's own name until one is chosen. */
	public static String getPackagePreference(Context context) {
		return getStore(context).getString(KEY_LABEL,
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}

	public static int getPosisionPackagePreference(Context context) {
		return getStore(context).getInt(KEY_POSITION, 0);
	}

	public static void setSkin(String packageSkin, int position, Context context, String label) {
		getStore(context).edit().putString(KEY_PACKAGE, packageSkin).putInt(KEY_POSITION, position)
				.putString(KEY_LABEL, label).commit();
	}

	/** Stores the home layout: "menu" or "grid". */
	public static void setValue(String switchValue, Context context) {
		getStore(context).edit().putString(KEY_SWITCH, switchValue).commit();
	}

	/** The notification setting, "true" unless set otherwise. */
	public static String getNotificationPreference(Context context) {
		return getStore(context).getString(KEY_NOTIFICATION, "true");
	}
}
