package com.dravotro.teenmail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * The store of the accounts. The uuids are kept in order under "accountUuids" (comma separated),
 * each account's values under "uuid.name"; "defaultAccountUuid" names the default one.
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "teenmail_preferences";
	private static final String KEY_ACCOUNT_UUIDS = "accountUuids";
	private static final String KEY_DEFAULT_ACCOUNT = "defaultAccountUuid";

	private static Preferences preferences;

	private final Context mContext;
	private final SharedPreferences mStorage;

	private Preferences(Context context) {
		mContext = context;
		mStorage = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getPreferences(Context context) {
		Context appContext = context.getApplicationContext();
		// a new application (a new process, or each Robolectric test) gets its own store
		if (preferences == null || preferences.mContext != appContext) {
			preferences = new Preferences(appContext);
		}
		return preferences;
	}

	/** The store the accounts and the remote-control settings are kept in. */
	public SharedPreferences getPreferences() {
		return mStorage;
	}

	private ArrayList<String> getAccountUuids() {
		ArrayList<String> uuids = new ArrayList<String>();
		String list = mStorage.getString(KEY_ACCOUNT_UUIDS, "");
		for (String uuid : list.split(",")) {
			if (uuid.length() > 0) {
				uuids.add(uuid);
			}
		}
		return uuids;
	}

	private static String join(ArrayList<String> uuids) {
		StringBuilder sb = new StringBuilder();
		for (String uuid : uuids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(uuid);
		}
		return sb.toString();
	}

	public synchronized Account[] getAccounts() {
		ArrayList<String> uuids = getAccountUuids();
		Account[] accounts = new Account[uuids.size()];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = new Account(mStorage, uuids.get(i));
		}
		return accounts;
	}

	/** The account with this uuid, or null when there is none. */
	public synchronized Account getAccount(String uuid) {
		if (uuid == null || !getAccountUuids().contains(uuid)) {
			return null;
		}
		return new Account(mStorage, uuid);
	}

	/** The default account, else the first one, else null. */
	public synchronized Account getDefaultAccount() {
		Account account = getAccount(mStorage.getString(KEY_DEFAULT_ACCOUNT, null));
		if (account == null) {
			Account[] accounts = getAccounts();
			if (accounts.length > 0) {
				account = accounts[0];
			}
		}
		return account;
	}

	/** Creates and stores an account; the first one becomes the default account. */
	public synchronized Account newAccount(String email, String password) {
		String uuid = UUID.randomUUID().toString();
		ArrayList<String> uuids = getAccountUuids();
		uuids.add(uuid);
		SharedPreferences.Editor editor = mStorage.edit();
		editor.putString(uuid + ".description", email);
		editor.putString(uuid + ".email", email);
		editor.putString(uuid + ".password", password);
		editor.putString(KEY_ACCOUNT_UUIDS, join(uuids));
		if (getAccount(mStorage.getString(KEY_DEFAULT_ACCOUNT, null)) == null) {
			editor.putString(KEY_DEFAULT_ACCOUNT, uuid);
		}
		editor.commit();
		return new Account(mStorage, uuid);
	}

	/** Removes the account and every value stored under its uuid. */
	public synchronized void deleteAccount(Account account) {
		String uuid = account.getUuid();
		ArrayList<String> uuids = getAccountUuids();
		uuids.remove(uuid);
		SharedPreferences.Editor editor = mStorage.edit();
		for (Map.Entry<String, ?> entry : mStorage.getAll().entrySet()) {
			if (entry.getKey().startsWith(uuid + ".")) {
				editor.remove(entry.getKey());
			}
		}
		editor.putString(KEY_ACCOUNT_UUIDS, join(uuids));
		if (uuid.equals(mStorage.getString(KEY_DEFAULT_ACCOUNT, null))) {
			if (uuids.isEmpty()) {
				editor.remove(KEY_DEFAULT_ACCOUNT);
			} else {
				editor.putString(KEY_DEFAULT_ACCOUNT, uuids.get(0));
			}
		}
		editor.commit();
	}
}
