/*
 * Checks each row of the settings list screen. The theme row shows an alert rather than a new
 * screen. Help, terms and privacy start PvicacyPolicy with a title, a type and a URL that follows
 * the device language, and change password starts its own screen. Back finishes the screen. Logout
 * asks first, then removes the accounts and app files and starts Accounts with an EXIT extra.
 * assertPage also checks that the bundled asset pages exist.
 */
package com.dravotro.teenmail.mail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.activity.Accounts;
import com.dravotro.teenmail.activity.PvicacyPolicy;
import com.dravotro.teenmail.activity.SmallScreensTest;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsListTest {

	/**
	 * Prefix of the bundled asset pages; assertPage opens any URL under it as an asset to show the
	 * page is packaged.
	 */
	private static final String PAGES = "file:///android_asset/assets/privacyandpolicy/";

	@Test
	public void rowsOpenTheirPagesAndScreens() throws Exception {
		ActivitySettingsList screen = open();
		SmallScreensTest.assertSkin(screen, R.id.btn_setting_back, R.drawable.bt_back_event);
		SmallScreensTest.assertSkin(screen, R.id.tableRow_themes, R.drawable.table_top_custom);
		SmallScreensTest.assertSkin(screen, R.id.imageView_account, R.drawable.st_themes);

		// The theme row only shows the change_skin_alert message and starts no activity.
		screen.findViewById(R.id.tableRow_themes).performClick();
		assertEquals(screen.getString(R.string.change_skin_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Help is type 0 and points to a web page, while terms and privacy are type 1 asset pages
		// in the device language.
		assertPage(screen, R.id.tableRow_help, R.string.setting_help, 0,
				"http://api.mail-help.example/help?lang=en&device=android");
		assertPage(screen, R.id.tableRow_term_of_service, R.string.setting_term_of_service, 1,
				PAGES + "term/dokomail-term_en.html");
		assertPage(screen, R.id.tableRow_privacy_policy, R.string.setting_privacy_policy, 1,
				PAGES + "privacy/dokomail-privacy_en.html");

		// Change password starts its screen while the list stays open under it.
		screen.findViewById(R.id.tableRow_change_password).performClick();
		assertEquals(ActivitySettingChangePassword.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.isFinishing());
	}

	@Test
	@Config(qualifiers = "vi")
	public void vietnameseDeviceGetsVietnamesePages() throws Exception {
		ActivitySettingsList screen = open();
		assertPage(screen, R.id.tableRow_help, R.string.setting_help, 0,
				"http://api.mail-help.example/help?lang=vi&device=android");
		assertPage(screen, R.id.tableRow_term_of_service, R.string.setting_term_of_service, 1,
				PAGES + "term/dokomail-term_vi.html");
		assertPage(screen, R.id.tableRow_privacy_policy, R.string.setting_privacy_policy, 1,
				PAGES + "privacy/dokomail-privacy_vi.html");
	}

	@Test
	public void logoutAsksThenRemovesAccountAndDataAndExits() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An account and a file in the app's files directory let the test see what logout removes.
		Preferences.getPreferences(app).newAccount("ann@mail.example", "secret");
		File stored = new File(app.getFilesDir(), "kept.txt");
		assertTrue(stored.createNewFile());
		ActivitySettingsList screen = open();

		screen.findViewById(R.id.tableRow_logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.message_logut), shadowOf(ask).getMessage().toString());
		// The negative button only dismisses the dialog: the account, the file and the screen all
		// stay.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals(1, Preferences.getPreferences(app).getAccounts().length);
		assertTrue(stored.exists());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.tableRow_logout).performClick();
		// Confirming empties the account list, deletes the file and starts Accounts to close the
		// app.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Preferences.getPreferences(app).getAccounts().length);
		assertFalse(stored.exists());
		// killProcess is only recorded under Robolectric, so the EXIT start after it runs here.
		Intent exit = shadowOf(screen).getNextStartedActivity();
		assertEquals(Accounts.class.getName(), exit.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, exit.getAction());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// FLAG_ACTIVITY_CLEAR_TOP together with the EXIT extra is the shape of intent Accounts
		// reacts to by finishing.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
		// Building Accounts from that intent shows it finishes at once instead of staying shown.
		assertTrue(Robolectric.buildActivity(Accounts.class, exit).setup().get().isFinishing());
	}

	@Test
	public void backClosesTheScreen() {
		ActivitySettingsList screen = open();
		screen.findViewById(R.id.btn_setting_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * setup runs the activity through creation up to resumed and visible, so its views can be
	 * clicked.
	 */
	private static ActivitySettingsList open() {
		return Robolectric.buildActivity(ActivitySettingsList.class).setup().get();
	}

	/** Clicks the row: PvicacyPolicy starts with that title, type and page, and the page is there. */
	private static void assertPage(ActivitySettingsList screen, int row, int title, int type,
			String url) throws Exception {
		// Clicks the row and takes the activity it started.
		screen.findViewById(row).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(PvicacyPolicy.class.getName(), page.getComponent().getClassName());
		assertEquals(screen.getString(title), page.getStringExtra("title"));
		// -1 is the default, so a missing type extra fails the comparison.
		assertEquals(type, page.getIntExtra("type", -1));
		assertEquals(url, page.getStringExtra("url"));
		// Only asset pages are opened; the asset path is the URL without its android_asset scheme
		// prefix.
		if (url.startsWith(PAGES)) {
			InputStream in = screen.getAssets().open(url.substring("file:///android_asset/".length()));
			// read returns -1 only at end of stream, so this proves the page has at least one
			// byte.
			assertTrue(in.read() >= 0);
			in.close();
		}
	}
}
