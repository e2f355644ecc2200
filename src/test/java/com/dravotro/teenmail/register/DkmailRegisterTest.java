/*
 * Drives the register screen. A security question is picked on the wheel, and a name is registered
 * against the test service, which opens ActivityRegisterDone. Local checks show a toast with no
 * dialog or service call, a taken name shows the service's message, and going offline shows an
 * alert. The static waitFor helpers, also used by AccountForgotPasswordTest, poll the main looper
 * in 50 ms steps so that work from other threads can post its results.
 */
package com.dravotro.teenmail.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;

import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DkmailRegisterTest {

	private DkmailRegister screen;

	@Before
	public void open() throws Exception {
		TestServers.start();
		screen = Robolectric.buildActivity(DkmailRegister.class).setup().get();
	}

	@Test
	public void registerOpensDoneWithAddressAndPassword() throws Exception {
		// the wheel: open the panel from the question field, tap the row below the middle
		screen.findViewById(R.id.editText_account_register_security_question).performClick();
		// Running the main looper lets the panel open and lay out, so the wheel has a size to tap.
		ShadowLooper.idleMainLooper();
		WheelView wheel = (WheelView) screen.findViewById(R.id.country);
		// The horizontal middle and the last pixel row hit the row just below the selected middle
		// one.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() - 1;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the main looper by 2 s lets the wheel's scroll to the tapped row finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The tapped row is item 2 of the question list, and its text is copied into the question
		// field.
		assertEquals(new SecurityQuestionAdapter(screen).getItem(2), text(R.id.editText_account_register_security_question));

		// A null question leaves the one chosen on the wheel in place.
		fill("bob", "pw 1", "pw 1", null, "Blue Moon");
		Intent done = registerAndWait();
		assertEquals(ActivityRegisterDone.class.getName(), done.getComponent().getClassName());
		assertEquals("pw 1", TestServers.web.passwordOf("bob"));

		ActivityRegisterDone doneScreen = Robolectric.buildActivity(ActivityRegisterDone.class, done).setup().get();
		assertEquals("Account name: bob@mail.example",
				((TextView) doneScreen.findViewById(R.id.account_register_successfully_textiew_accountname)).getText().toString());
		assertEquals("Password: pw 1",
				((TextView) doneScreen.findViewById(R.id.account_register_successfully_textiew_password)).getText().toString());
	}

	@Test
	public void checksShowTheirMessageAndSendNothing() throws Exception {
		// Each row is name, password, retype, question, answer, and then the name of the string
		// resource expected in the toast; both an empty name and a name with a space count as
		// wrong.
		String[][] cases = {
				{ "", "a", "a", "Q", "A", "username_insert_wrong" },
				{ "dan x", "a", "a", "Q", "A", "username_insert_wrong" },
				{ "dan", "a", "b", "Q", "A", "password_insert_wrong" },
				{ "dan", "a", "a", "", "A", "security_question_null" },
				{ "dan", "a", "a", "Q", "", "answer_null" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(c[0], c[1], c[2], c[3], c[4]);
			screen.findViewById(R.id.account_button_register_new).performClick();
			// The condition is never true, so this always waits all 6 rounds (about 300 ms), long
			// enough for a toast or a wrongly opened dialog to show.
			waitFor(() -> false, 6);
			// The expected message is looked up by resource name, and c[5] is passed as the
			// assertion message so a failure names its case.
			int message = screen.getResources().getIdentifier(c[5], "string", screen.getPackageName());
			assertEquals(c[5], screen.getString(message), ShadowToast.getTextOfLatestToast());
			assertNull(c[5], ShadowDialog.getLatestDialog());
		}
		// No case reached the service, so the name was never registered.
		assertNull(TestServers.web.passwordOf("dan"));
	}

	@Test
	public void takenNameShowsServiceMessage() throws Exception {
		// Registering the name first makes it taken.
		TestServers.web.addUser("eve", "x", "Q", "A");
		fill("eve", "y", "y", "Q", "A");
		screen.findViewById(R.id.account_button_register_new).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("The user name eve is already taken.", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("x", TestServers.web.passwordOf("eve"));
	}

	@Test
	public void offlineShowsNoInternetAlert() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the check_not_internet alert, and no user is
		// created.
		shadowOf(cm).setActiveNetworkInfo(null);
		fill("fay", "y", "y", "Q", "A");
		screen.findViewById(R.id.account_button_register_new).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.check_not_internet), shadowOf(alert).getMessage().toString());
		assertNull(TestServers.web.passwordOf("fay"));
	}

	/**
	 * A null question skips the field so an earlier wheel choice stays.
	 */
	private void fill(String name, String pass, String repass, String question, String answer) {
		((EditText) screen.findViewById(R.id.account_email_new_register)).setText(name);
		((EditText) screen.findViewById(R.id.account_password_new_register)).setText(pass);
		((EditText) screen.findViewById(R.id.account_password_conform_new_register)).setText(repass);
		if (question != null) {
			((EditText) screen.findViewById(R.id.editText_account_register_security_question)).setText(question);
		}
		((EditText) screen.findViewById(R.id.account_register_secutity_answer)).setText(answer);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the started intent, or null if nothing happened within the wait. It fails if a toast
	 * appeared instead of the next screen. The one-element array lets the lambda keep the intent
	 * it took from the queue.
	 */
	private Intent registerAndWait() throws Exception {
		screen.findViewById(R.id.account_button_register_new).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		return next[0];
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		waitFor(done, 100);
	}

	/**
	 * Checks the condition before each 50 ms step and gives up silently after the given number of
	 * rounds.
	 */
	static void waitFor(java.util.function.BooleanSupplier done, int rounds) throws Exception {
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
