/*
 * Checks under Robolectric that the launcher activity, built with a plain intent, stays open and
 * shows its email field, its password field and its login button: the sign-in form that SignInTest
 * fills in.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.dravotro.teenmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void launcherOpensOnSignIn() {
		Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
		// A launcher that forwards to another screen finishes itself, as SignInTest shows. Staying
		// open therefore means the form is the screen shown.
		assertFalse(accounts.isFinishing());
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.account_email).getVisibility());
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.account_password).getVisibility());
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.account_button_login).getVisibility());
	}
}
