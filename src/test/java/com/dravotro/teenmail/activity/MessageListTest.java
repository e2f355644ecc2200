/*
 * Exercises the message list and grid home screens against the test mail servers. Each test signs
 * an account in and asks the launcher which screen it starts (home()). It then builds that screen
 * from that very intent and uses waitFor while background loading posts results back to the main
 * looper. Cases cover message order and row text, a missing folder, a connection error toast, and
 * the menus tapped by checkMenu. Each tapped entry is checked through the next intent started.
 */
package com.dravotro.teenmail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.Preferences;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.deco.DecoManage;
import com.dravotro.teenmail.mail.compose.MessageComposeVtm;
import com.dravotro.teenmail.mail.settings.ActivitySettingsList;
import com.dravotro.teenmail.skins.PreferenceSkin;

import java.util.Date;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	@Test
	public void inboxListsTheServersMessagesNewestFirst() throws Exception {
		// signedIn returns the account the screens open. Its uuid is compared with
		// MessageList.accountUuid once the list has loaded.
		Account account = TestServers.signedIn(RuntimeEnvironment.getApplication());
		// A nanosecond tag makes the subjects unique, so messages left in the same server mailbox
		// by earlier runs cannot match the asserted rows.
		String tag = Long.toString(System.nanoTime());
		Date older = new Date(1400000000000L);
		// Appended oldest first, so newest-first order puts the second append at row 0.
		TestServers.append(TestServers.EMAIL, TestServers.PASSWORD, "INBOX", message("old " + tag, older));
		TestServers.append(TestServers.EMAIL, TestServers.PASSWORD, "INBOX", message("new " + tag, new Date(1500000000000L)));

		// Built from the launcher's own intent, so the account and folder extras are those a real
		// start uses.
		MessageList screen = Robolectric.buildActivity(MessageList.class, home()).setup().get();
		AbsListView list = (AbsListView) screen.findViewById(R.id.message_list);
		// The wait is for at least two rows because the mailbox may hold other messages. Rows 0
		// and 1 are then asserted as the tagged pair, which holds only while nothing else there
		// has a later date.
		waitFor(() -> list.getAdapter().getCount() >= 2);
		assertEquals(account.getUuid(), MessageList.accountUuid);
		assertEquals(screen.getString(R.string.special_mailbox_name_inbox),
				((TextView) screen.findViewById(R.id.txt_title_inbox)).getText().toString());
		assertEquals("new " + tag, text(list, 0, R.id.subject));
		assertEquals("Bob", text(list, 1, R.id.from));
		assertEquals("old " + tag, text(list, 1, R.id.subject));
		// The date column is the locale's date format, one space, then its time format. The
		// expected text is built with the same DateFormat calls instead of a fixed string.
		assertEquals(DateFormat.getDateFormat(screen).format(older) + " "
				+ DateFormat.getTimeFormat(screen).format(older), text(list, 1, R.id.date));
	}

	@Test
	public void missingFolderIsEmptyAndUnreachableServerIsToldOf() throws Exception {
		TestServers.signedIn(RuntimeEnvironment.getApplication());
		// A folder name the server lacks. The load must end with the progress bar gone, an empty
		// list and no toast, so a missing folder is not reported as a connection error.
		Intent trash = home().putExtra("folder", "NoSuchFolder");
		MessageList screen = Robolectric.buildActivity(MessageList.class, trash).setup().get();
		View progress = screen.findViewById(R.id.message_list_progress);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, ((AbsListView) screen.findViewById(R.id.message_list)).getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		// The reserved .example domain has no mail server, so connecting for this account fails.
		Account elsewhere = Preferences.getPreferences(screen).newAccount("zed@nowhere.example", "x");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// actionHandleFolder only records a started intent under Robolectric. The test builds the
		// next screen from that intent itself.
		MessageList.actionHandleFolder(from, elsewhere, "Inbox");
		Robolectric.buildActivity(MessageList.class, shadowOf(from).getNextStartedActivity()).setup();
		// The failure arrives asynchronously as a toast, so the wait polls for any toast before
		// its text is compared.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.error_unable_to_connect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sideMenuEntriesOpenTheirTargets() throws Exception {
		TestServers.signedIn(RuntimeEnvironment.getApplication());
		MessageList screen = Robolectric.buildActivity(MessageList.class, home()).setup().get();
		checkMenu(screen, (AbsListView) screen.findViewById(R.id.actions));
	}

	@Test
	public void gridHomeEntriesOpenTheirTargets() throws Exception {
		TestServers.signedIn(RuntimeEnvironment.getApplication());
		// The "grid" skin value switches which home activity the launcher starts, checked next
		// through home().
		PreferenceSkin.setValue("grid", RuntimeEnvironment.getApplication());
		Intent home = home();
		assertEquals(FolderList.class.getName(), home.getComponent().getClassName());
		FolderList screen = Robolectric.buildActivity(FolderList.class, home).setup().get();
		checkMenu(screen, (AbsListView) screen.findViewById(R.id.gridview));

		screen.findViewById(R.id.button_switch_layout).performClick(); // back to the list home
		// The switch button stores "menu" as the switchSkin preference, starts the list home at
		// the inbox and finishes the grid screen.
		assertEquals("menu", PreferenceSkin.getPackagePreference("switchSkin", screen));
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageList.class.getName(), list.getComponent().getClassName());
		assertEquals(screen.getString(R.string.special_mailbox_name_inbox), list.getStringExtra("folder"));
		assertTrue(screen.isFinishing());
		// A fresh launcher now starts the list home again, so the switch was persisted and not
		// used for one start only.
		assertEquals(MessageList.class.getName(), home().getComponent().getClassName());
	}

	/** Taps each entry: compose, the six folders, the deco shop, settings. */
	private static void checkMenu(Activity screen, AbsListView menu) {
		// Expected activities in menu order: index 0 compose, 1 to 6 the message list, 7 the deco
		// shop, 8 settings. The adapter must have exactly these nine entries.
		Class<?>[] targets = { MessageComposeVtm.class, MessageList.class, MessageList.class,
				MessageList.class, MessageList.class, MessageList.class, MessageList.class,
				DecoManage.class, ActivitySettingsList.class };
		// Parallel to targets. A 0 marks an entry whose folder extra is not checked; the others
		// are string resources compared with the folder extra.
		int[] folders = { 0, R.string.special_mailbox_name_inbox, R.string.special_mailbox_name_sent,
				R.string.special_mailbox_name_templet, R.string.special_mailbox_name_drafts,
				R.string.special_mailbox_name_spam, R.string.special_mailbox_name_trash, 0, 0 };
		ListAdapter adapter = menu.getAdapter();
		assertEquals(targets.length, adapter.getCount());
		for (int i = 0; i < targets.length; i++) {
			// performItemClick needs a view, so the adapter's own row for position i is made. The
			// id passed is also i.
			menu.performItemClick(adapter.getView(i, null, menu), i, i);
			// getNextStartedActivity removes the oldest unread started intent, so each iteration
			// reads the one its own click started.
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals("entry " + i, targets[i].getName(), next.getComponent().getClassName());
			if (folders[i] != 0) {
				assertEquals(screen.getString(folders[i]), next.getStringExtra("folder"));
			}
		}
	}

	/** What the launcher starts for the signed-in account. */
	private static Intent home() {
		// Each call builds a new launcher, so the result follows the current skin preference, as
		// the grid test relies on.
		Accounts launcher = Robolectric.buildActivity(Accounts.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/**
	 * A plain-text message with a fixed sender address and display name. The display name is what
	 * the from column is expected to show.
	 */
	private static MimeMessage message(String subject, Date date) throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
		message.setFrom(new InternetAddress("bob@mail.example", "Bob"));
		message.setSubject(subject);
		message.setSentDate(date);
		message.setText("hello");
		return message;
	}

	/**
	 * Makes a fresh row view for the position instead of reading the list's laid-out children, so
	 * the check does not depend on layout having run.
	 */
	private static String text(AbsListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper after each sleep so
	 * results posted from background threads are delivered. The final assert fails the test if the
	 * condition never held.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
