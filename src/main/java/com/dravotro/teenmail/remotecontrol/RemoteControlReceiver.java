/*
 * Answers remote-control broadcasts for the app, and the action picks one of two paths.
 * REQUEST_ACCOUNTS builds uuid and description arrays that match index for index, then puts them
 * into the result extras for the sender's result receiver. SET first gathers the target accounts.
 * It then copies each string extra the intent carries into one editor and commits once, so all of
 * a broadcast's settings are written together.
 */
package com.dravotro.teenmail.remotecontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's side of DKMailRemoteControl. REQUEST_ACCOUNTS is answered with the accounts' uuids
 * and descriptions in the result extras. SET stores each setting it carries in Preferences'
 * store: account settings as "uuid.name" for the account named (or every account when
 * ALL_ACCOUNTS is true), app-wide ones (backgroundOperations, theme) as "name".
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	/**
	 * These are stored once per target account, so a value for them is dropped when no account
	 * matches.
	 */
	private static final String[] ACCOUNT_SETTINGS = {
		DKMailRemoteControl.DoKoMail_POLL_FREQUENCY,
		DKMailRemoteControl.DoKoMail_POLL_CLASSES,
		DKMailRemoteControl.DoKoMail_PUSH_CLASSES,
		DKMailRemoteControl.DoKoMail_NOTIFICATION_ENABLED,
		DKMailRemoteControl.DoKoMail_RING_ENABLED,
		DKMailRemoteControl.DoKoMail_VIBRATE_ENABLED
	};

	private static final String[] GLOBAL_SETTINGS = {
		DKMailRemoteControl.DoKoMail_BACKGROUND_OPERATIONS,
		DKMailRemoteControl.DoKoMail_THEME
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Preferences preferences = Preferences.getPreferences(context);
		String action = intent.getAction();
		if (DKMailRemoteControl.DoKoMail_REQUEST_ACCOUNTS.equals(action)) {
			Account[] accounts = preferences.getAccounts();
			String[] uuids = new String[accounts.length];
			String[] descriptions = new String[accounts.length];
			for (int i = 0; i < accounts.length; i++) {
				uuids[i] = accounts[i].getUuid();
				descriptions[i] = accounts[i].getDescription();
			}
			// getResultExtras(true) makes an empty bundle if none came with the broadcast, so the
			// puts below never act on null.
			Bundle bundle = getResultExtras(true);
			bundle.putStringArray(DKMailRemoteControl.DoKoMail_ACCOUNT_UUIDS, uuids);
			bundle.putStringArray(DKMailRemoteControl.DoKoMail_ACCOUNT_DESCRIPTIONS, descriptions);
			setResultCode(Activity.RESULT_OK);
		} else if (DKMailRemoteControl.DoKoMail_SET.equals(action)) {
			List<Account> targets = new ArrayList<Account>();
			if (intent.getBooleanExtra(DKMailRemoteControl.DoKoMail_ALL_ACCOUNTS, false)) {
				targets.addAll(Arrays.asList(preferences.getAccounts()));
			} else {
				// An unknown or missing uuid leaves targets empty: account settings are then
				// skipped, while the global ones below are still stored.
				Account account = preferences.getAccount(
						intent.getStringExtra(DKMailRemoteControl.DoKoMail_ACCOUNT_UUID));
				if (account != null) {
					targets.add(account);
				}
			}
			SharedPreferences.Editor editor = preferences.getPreferences().edit();
			for (String extra : ACCOUNT_SETTINGS) {
				String value = intent.getStringExtra(extra);
				if (value != null) {
					for (Account account : targets) {
						// The key is the uuid, a dot and the extra's last segment, so every target
						// account gets its own copy of the same value.
						editor.putString(account.getUuid() + "." + settingName(extra), value);
					}
				}
			}
			for (String extra : GLOBAL_SETTINGS) {
				String value = intent.getStringExtra(extra);
				if (value != null) {
					editor.putString(settingName(extra), value);
				}
			}
			editor.commit();
		}
	}

	/** "com.dravotro.teenmail.DoKoMailRemoteControl.theme" gives "theme". */
	private static String settingName(String extra) {
		// With no dot, lastIndexOf gives -1 and the whole name is kept.
		return extra.substring(extra.lastIndexOf('.') + 1);
	}
}
