/*
 * Drives the change-password screen against the test web service. A right old password changes the
 * service's password and the stored default account's, shows a toast and finishes the screen. Bad
 * input or a wrong old password shows a toast and leaves the password as it was. Each test signs
 * in and registers the mailbox user with the shared test password before the screen is built, and
 * restore registers it again afterwards. save fills the three fields, clicks save and polls the
 * main looper until a toast appears or the screen finishes.
 */
package com.dravotro.teenmail.mail.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingChangePasswordTest {

	/**
	 * Built fresh in open before each test.
	 */
	private ActivitySettingChangePassword screen;

	@Before
	public void open() throws Exception {
		TestServers.signedIn(RuntimeEnvironment.getApplication());
		// Registering the user here sets its password to the shared one before the screen starts,
		// whatever an earlier test left behind.
		TestServers.web.addUser("ann", TestServers.PASSWORD, "Q", "A");
		screen = Robolectric.buildActivity(ActivitySettingChangePassword.class).setup().get();
	}

	/** The mailbox keeps the password the other tests sign in with. */
	@After
	public void restore() {
		TestServers.web.addUser("ann", TestServers.PASSWORD, "Q", "A");
	}

	@Test
	public void rightOldPasswordChangesIt() throws Exception {
		save(TestServers.PASSWORD, "new pass", "new pass");
		assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertEquals("new pass", TestServers.web.passwordOf("ann"));
		assertEquals("new pass", Preferences.getPreferences(screen).getDefaultAccount().getPassword());
	}

	@Test
	public void checksAndWrongOldPassword() throws Exception {
		// Each row is old, new and retyped password: a mismatched retype, an empty new password
		// and an empty old one. All three must give the same toast and open no dialog.
		String[][] cases = { { "old", "a", "b" }, { "old", "", "" }, { "", "a", "a" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			save(c[0], c[1], c[2]);
			// save stops as soon as a toast exists, so this extra wait lets a late dialog or
			// second toast appear before the assertions run.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screen.getString(R.string.security_question_null), ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		ShadowToast.reset();
		// A wrong old password reaches the service, which keeps its password, and the screen stays
		// open.
		save("wrong", "a", "a");
		assertEquals("The old password is not right.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(TestServers.PASSWORD, TestServers.web.passwordOf("ann"));
	}

	/**
	 * Polls at most 100 rounds of 50 ms (about 5 s) and returns silently on timeout, so the
	 * caller's assertions report what went wrong.
	 */
	private void save(String old, String pass, String retype) throws Exception {
		((EditText) screen.findViewById(R.id.setting_change_password_edittxt_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.setting_change_password_edittxt_new_password)).setText(pass);
		((EditText) screen.findViewById(R.id.setting_change_password_edittxt_retype_new_password)).setText(retype);
		screen.findViewById(R.id.setting_change_password_imgbtn_save).performClick();
		for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
