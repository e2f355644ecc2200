/*
 * Tests the launcher's sign-in form and its forwarding. signIn() fills the email and password
 * fields, taps login, and waits until the screen finishes or any toast appears. A right password
 * saves the default account and opens the inbox. An empty field or a wrong password leaves a
 * toast, no account and no next activity. With an account already saved, the launcher forwards at
 * once to the home the skin preference picks, and an EXIT extra makes it close.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.skins.PreferenceSkin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void servers() throws Exception {
		// Starts the test mail servers before each test, so sign-in has a server that checks the
		// password.
		TestServers.start();
	}

	@Test
	public void rightPasswordKeepsAccountAndOpensInbox() throws Exception {
		Accounts screen = signIn(TestServers.EMAIL, TestServers.PASSWORD);
		Account account = Preferences.getPreferences(screen).getDefaultAccount();
		assertNotNull(account);
		assertEquals(TestServers.EMAIL, account.getEmail());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageList.class.getName(), next.getComponent().getClassName());
		assertEquals(screen.getString(R.string.special_mailbox_name_inbox), next.getStringExtra("folder"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		// An empty password gets the field-empty toast, and signIn's wait ends at that toast.
		Accounts screen = signIn(TestServers.EMAIL, "");
		assertEquals(screen.getString(R.string.account_login_field_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// Cleared so the next wait cannot stop at once on the earlier toast.
		ShadowToast.reset();
		screen = signIn(TestServers.EMAIL, "wrong");
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull(toast);
		// The toast text is also the assert message, so a different refusal text is printed when
		// the check fails.
		assertTrue(toast, toast.startsWith("Sign-in refused"));
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(Preferences.getPreferences(screen).getDefaultAccount());
	}

	@Test
	public void withAccountOpensHomeAtOnceAndExitCloses() throws Exception {
		// The account is saved before the launcher is built. Setup then forwards at once to the
		// list home with the account's uuid in the account extra, and the launcher finishes.
		Account account = TestServers.signedIn(org.robolectric.RuntimeEnvironment.getApplication());
		Accounts screen = Robolectric.buildActivity(Accounts.class).setup().get();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageList.class.getName(), next.getComponent().getClassName());
		assertEquals(account.getUuid(), next.getStringExtra("account"));
		assertTrue(screen.isFinishing());

		// With the grid skin, the same forwarding targets the folder grid instead.
		PreferenceSkin.setValue("grid", screen);
		screen = Robolectric.buildActivity(Accounts.class).setup().get();
		assertEquals(FolderList.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// An EXIT extra makes the launcher finish without starting anything.
		Intent exit = new Intent(Intent.ACTION_MAIN).putExtra("EXIT", true);
		screen = Robolectric.buildActivity(Accounts.class, exit).setup().get();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static Accounts signIn(String email, String password) throws Exception {
		Accounts screen = Robolectric.buildActivity(Accounts.class).setup().get();
		((EditText) screen.findViewById(R.id.account_email)).setText(email);
		((EditText) screen.findViewById(R.id.account_password)).setText(password);
		screen.findViewById(R.id.account_button_login).performClick();
		// Stops after about 10 s, on finishing (success) or on the first toast (refusal).
		// ShadowToast must be reset between two calls, or the second call returns at once.
		for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}
}
