/*
 * Drives the two steps of the forgot-password screen, which share one button. The first click
 * sends the name and shows the security question and the answer field. The second click sends the
 * answer. A right answer starts ActivityForgotPasswordDone with "name,password" in the VALUE
 * extra, and a wrong one shows the service's toast. Each test registers a user with a known
 * question and answer, and the helpers wait with DkmailRegisterTest.waitFor.
 */
package com.dravotro.teenmail.register;

import static com.dravotro.teenmail.register.DkmailRegisterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountForgotPasswordTest {

	private AccountForgotPassword screen;

	@Before
	public void open() throws Exception {
		TestServers.start();
		// A user with the old password "old", so a reset shows up as a different stored password.
		TestServers.web.addUser("carl", "old", "Best song?", "Blue Moon");
		screen = Robolectric.buildActivity(AccountForgotPassword.class).setup().get();
	}

	@Test
	public void rightAnswerGivesNewPassword() throws Exception {
		askQuestion("carl");
		answer("Blue Moon");
		Intent done = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityForgotPasswordDone.class.getName(), done.getComponent().getClassName());
		// The new password is taken from the service, which made it, and must differ from the old
		// one.
		String newPassword = TestServers.web.passwordOf("carl");
		assertNotEquals("old", newPassword);
		// VALUE joins name and new password with a comma. The done screen shows the name with the
		// mail domain added and the password.
		assertEquals("carl," + newPassword, done.getStringExtra("VALUE"));

		ActivityForgotPasswordDone doneScreen = Robolectric.buildActivity(ActivityForgotPasswordDone.class, done).setup().get();
		assertEquals("Account name: carl@mail.example",
				((TextView) doneScreen.findViewById(R.id.txtView_username_forgetpassword_done)).getText().toString());
		assertEquals("Password: " + newPassword,
				((TextView) doneScreen.findViewById(R.id.txtView_password_forgetpassword_done)).getText().toString());
	}

	@Test
	public void unknownNameAndWrongAnswerShowServiceMessage() throws Exception {
		((EditText) screen.findViewById(R.id.edittext_account_forgotpassword_name)).setText("nobody");
		screen.findViewById(R.id.button_account_forgotpassword).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("There is no user of that name.", ShadowToast.getTextOfLatestToast());
		// After an unknown name the answer field stays hidden, so the second step is never
		// offered.
		assertEquals(View.GONE, screen.findViewById(R.id.edittext_account_forgotpassword_secutity_answer).getVisibility());

		ShadowToast.reset();
		askQuestion("carl");
		// An answer that differs only in letter case counts as wrong, and the password stays
		// "old".
		answer("Blue moon");
		assertEquals("The answer to the security question is not right.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("old", TestServers.web.passwordOf("carl"));
	}

	/**
	 * Waits for the answer field or a toast, then asserts the field is visible, so an error toast
	 * fails here rather than after a long wait.
	 */
	private void askQuestion(String name) throws Exception {
		((EditText) screen.findViewById(R.id.edittext_account_forgotpassword_name)).setText(name);
		screen.findViewById(R.id.button_account_forgotpassword).performClick();
		View answer = screen.findViewById(R.id.edittext_account_forgotpassword_secutity_answer);
		waitFor(() -> answer.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals("Best song?", ((EditText) screen
				.findViewById(R.id.editText_account_forgotpassword_security_question)).getText().toString());
	}

	/**
	 * Returns once the screen finishes or a toast appears and asserts nothing, leaving the outcome
	 * to the caller.
	 */
	private void answer(String text) throws Exception {
		((EditText) screen.findViewById(R.id.edittext_account_forgotpassword_secutity_answer)).setText(text);
		screen.findViewById(R.id.button_account_forgotpassword).performClick();
		waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
	}
}
