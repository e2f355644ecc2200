/*
 * Checks DKMailRemoteControl. fetchAccounts hands the receptor the account UUIDs and descriptions
 * in the order the accounts were created. set writes settings from intent extras into the shared
 * preferences. They go to the account named by the UUID extra, or to each account when the
 * all-accounts extra is set, and app-wide settings such as the theme go under plain keys. The main
 * looper is run after each call so that work posted there is done before the checks.
 */
package com.dravotro.teenmail.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DKMailRemoteControlTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Preferences preferences = Preferences.getPreferences(context);

	@Test
	public void fetchAccountsHandsTheAccountsToTheReceptor() {
		Account ann = preferences.newAccount("ann@mail.example", "secret");
		Account bob = preferences.newAccount("bob@mail.example", "secret");
		// An array holds the callback's results because the anonymous receptor cannot assign local
		// variables.
		final String[][] got = new String[2][];
		DKMailRemoteControl.fetchAccounts(context, new DKMailAccountReceptor() {
			public void accounts(String[] uuids, String[] descriptions) {
				got[0] = uuids;
				got[1] = descriptions;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { ann.getUuid(), bob.getUuid() }, got[0]);
		// The descriptions are the addresses the accounts were created with.
		assertArrayEquals(new String[] { "ann@mail.example", "bob@mail.example" }, got[1]);
	}

	@Test
	public void setStoresSettingsForTheNamedAccountOrForAll() {
		Account ann = preferences.newAccount("ann@mail.example", "secret");
		Account bob = preferences.newAccount("bob@mail.example", "secret");
		SharedPreferences store = preferences.getPreferences();

		// The action is arbitrary and the second intent has none, so only the extras decide what
		// set does.
		Intent one = new Intent("ignored");
		one.putExtra(DKMailRemoteControl.DoKoMail_ACCOUNT_UUID, ann.getUuid());
		one.putExtra(DKMailRemoteControl.DoKoMail_POLL_FREQUENCY, "15");
		one.putExtra(DKMailRemoteControl.DoKoMail_THEME, DKMailRemoteControl.DoKoMail_THEME_DARK);
		DKMailRemoteControl.set(context, one);
		shadowOf(Looper.getMainLooper()).idle();
		// Per-account settings are stored under the account UUID, a dot and the setting name; the
		// other account has no value under its own key.
		assertEquals("15", store.getString(ann.getUuid() + ".pollFrequency", null));
		assertNull(store.getString(bob.getUuid() + ".pollFrequency", null));
		// The theme is not tied to an account and is stored as "DARK" under the plain "theme" key.
		assertEquals("DARK", store.getString("theme", null));

		Intent all = new Intent();
		all.putExtra(DKMailRemoteControl.DoKoMail_ALL_ACCOUNTS, true);
		// The disabled value is stored as the string "false" for each account.
		all.putExtra(DKMailRemoteControl.DoKoMail_RING_ENABLED, DKMailRemoteControl.DoKoMail_DISABLED);
		DKMailRemoteControl.set(context, all);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", store.getString(ann.getUuid() + ".ringEnabled", null));
		assertEquals("false", store.getString(bob.getUuid() + ".ringEnabled", null));
	}
}
