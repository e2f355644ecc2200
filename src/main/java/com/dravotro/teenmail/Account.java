package com.dravotro.teenmail;

import android.content.SharedPreferences;

/**
 * A mail account. Its values live in the SharedPreferences of {@link Preferences} under keys
 * prefixed with the account's uuid; each setter stores its value at once.
 */
public class Account implements BaseAccount {

	private final SharedPreferences mStore;
	private final String mUuid;
	private String mDescription;
	private String mEmail;
	private String mPassword;

	/** Loads the account stored under uuid. */
	Account(SharedPreferences store, String uuid) {
		mStore = store;
		mUuid = uuid;
		mDescription = store.getString(uuid + ".description", null);
		mEmail = store.getString(uuid + ".email", null);
		mPassword = store.getString(uuid + ".password", null);
	}

	@Override
	public String getUuid() {
		return mUuid;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public void setDescription(String description) {
		mDescription = description;
		mStore.edit().putString(mUuid + ".description", description).commit();
	}

	@Override
	public String getEmail() {
		return mEmail;
	}

	@Override
	public void setEmail(String email) {
		mEmail = email;
		mStore.edit().putString(mUuid + ".email", email).commit();
	}

	/** The password the mail servers (SMTP and IMAP) are signed in with. */
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
		mStore.edit().putString(mUuid + ".password", password).commit();
	}

	@Override
	public String toString() {
		return mDescription != null ? mDescription : mEmail;
	}
}
