package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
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
		assertTrue(screen.isFinishing());
	}

	private static Accounts signIn(String email, String password) throws Exception {
		Accounts screen = Robolectric.buildActivity(Accounts.class).setup().get();
		((EditText) screen.findViewById(R.id.account_email)).setText(email);
		((EditText) screen.findViewById(R.id.account_password)).setText(password);
		screen.findViewById(R.id.account_button_login).performClick();
		for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}
}
