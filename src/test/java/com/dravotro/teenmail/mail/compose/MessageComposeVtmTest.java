/*
 * Drives the compose screen end to end under Robolectric against the servers TestServers starts
 * before each test: typing into the To and Cc fields, picking a deco from the package dialogs,
 * sending, saving drafts and tapping address chips. The helpers at the bottom open the screen as
 * the app does, type one character at a time while running the main looper, and poll with waitFor
 * for results that come later. Mail is checked by opening the server folder over JavaMail and
 * searching for a subject made unique with System.nanoTime. The selectedContact maps of the To and
 * Cc fields are static and are read through their classes.
 */
package com.dravotro.teenmail.mail.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;

import com.dravotro.teenmail.Account;
import com.dravotro.teenmail.R;
import com.dravotro.teenmail.TestServers;
import com.dravotro.teenmail.deco.DataUtils;
import com.dravotro.teenmail.deco.DownloadDeco;
import com.dravotro.teenmail.deco.EmojiBanner;
import com.dravotro.teenmail.deco.Package;
import com.dravotro.teenmail.mail.Address;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.AutoComplete_Mail_Cc;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.AutoComplete_Mail_To;
import com.dravotro.teenmail.mail.compose.autocomplete.mail.Contact;
import com.dravotro.teenmail.mail.compose.mail.SmtpMail;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.search.SubjectTerm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageComposeVtmTest {

	/** The phone's address book: one contact with one address. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Fills the single row by position, so the caller's projection must have exactly three
			// columns, which receive 1, the name and the address in that order. Selection and
			// arguments are ignored, so every query returns Bob Brown.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "Bob Brown", "bob@mail.example" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void servers() throws Exception {
		// Every test here reaches the mail servers, either through the screen or over JavaMail.
		TestServers.start();
	}

	@Test
	public void typedAddressesBecomeChipsAndContactsAreSuggested() throws Exception {
		// Registers the one-contact provider under the contacts authority before the screen is
		// built, so the suggestions in this test come from it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MessageComposeVtm screen = compose();
		AutoComplete_Mail_To to = (AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to);
		AutoComplete_Mail_Cc cc = (AutoComplete_Mail_Cc) screen.findViewById(R.id.id_edt_cc);
		// The trailing space ends each address. "bad@" is not a full address, and the checks below
		// expect it to be gone from the field and to have no chip.
		type(to, "ann@mail.example ");
		type(to, "bad@ ");
		cc.requestFocus();
		// This address has no trailing space; moving focus on to the subject field is what must
		// turn it into a chip.
		type(cc, "cy@mail.example");
		screen.findViewById(R.id.id_edt_subject).requestFocus();
		idle();
		// Each map holds only the valid address, used as both key and value.
		assertEquals("{ann@mail.example=ann@mail.example}", AutoComplete_Mail_To.selectedContact.toString());
		assertEquals("{cy@mail.example=cy@mail.example}", AutoComplete_Mail_Cc.selectedContact.toString());
		assertFalse(to.getText().toString(), to.getText().toString().contains("bad@"));
		assertEquals(1, to.getText().getSpans(0, to.length(), ImageSpan.class).length);
		assertEquals(1, cc.getText().getSpans(0, cc.length(), ImageSpan.class).length);

		to.requestFocus();
		// "bro" matches Bob Brown. The provider returns that one row for any query, so a count of
		// 1 shows that the adapter was filled from it.
		type(to, "bro");
		// Suggestions arrive only after the field filters, so the test polls instead of asserting
		// at once.
		waitFor(() -> to.getAdapter().getCount() == 1);
		assertEquals("bob@mail.example", ((Contact) to.getAdapter().getItem(0)).email);
	}

	@Test
	public void sendDeliversTheMailWithAnInlineDeco() throws Exception {
		// Installs the Smiles package first, because the deco dialog below picks it by that name.
		downloadSmilesPackage();
		MessageComposeVtm screen = compose();
		// A nanosecond suffix keeps the subject unique, so the inbox search below finds this
		// message and no message left by earlier runs.
		String subject = "Hi " + System.nanoTime();
		type((AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to), TestServers.EMAIL + " ");
		type((AutoComplete_Mail_Cc) screen.findViewById(R.id.id_edt_cc), "cy@mail.example ");
		((EditText) screen.findViewById(R.id.id_edt_subject)).setText(subject);
		((EditText) screen.findViewById(R.id.id_body)).setText("Hello there ");

		screen.findViewById(R.id.id_bt_enter_deco).performClick();
		// The first dialog lists package names. Clicking Smiles opens a second dialog whose view
		// is a grid of that package's decos, and clicking item 0 inserts the first deco.
		AlertDialog packages = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(packages).clickOnItem(Arrays.asList(shadowOf(packages).getItems()).indexOf("Smiles"));
		GridView decos = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		decos.performItemClick(null, 0, 0);
		// The grid item is the deco's file name, which the sent mail must use as the image's
		// Content-ID.
		String deco = (String) decos.getAdapter().getItem(0);

		screen.findViewById(R.id.id_bt_send_mail).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.message_sent_toast), ShadowToast.getTextOfLatestToast());
		// A successful send shows the sent toast and also finishes the screen.
		assertTrue(screen.isFinishing());

		// The To recipient is the test account itself, so the message is expected in its own
		// INBOX.
		Folder inbox = TestServers.openFolder(TestServers.EMAIL, TestServers.PASSWORD, "INBOX");
		Message[] found = inbox.search(new SubjectTerm(subject));
		assertEquals(1, found.length);
		assertEquals(TestServers.EMAIL, ((InternetAddress) found[0].getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals("cy@mail.example", ((InternetAddress) found[0].getRecipients(Message.RecipientType.CC)[0]).getAddress());
		assertTrue(((String) part(found[0], "text/plain").getContent()).contains("Hello there"));
		// The HTML part refers to the image as cid:name, and the GIF part carries the same name in
		// angle brackets as its Content-ID, with inline disposition; that pairing is what shows
		// the deco inside the body.
		assertTrue(((String) part(found[0], "text/html").getContent()).contains("cid:" + deco));
		Part image = part(found[0], "image/gif");
		assertEquals("<" + deco + ">", ((MimeBodyPart) image).getContentID());
		assertEquals(Part.INLINE, image.getDisposition());
		inbox.close(false);
	}

	@Test
	public void saveStoresTheMailInDrafts() throws Exception {
		TestServers.openFolder(TestServers.EMAIL, TestServers.PASSWORD, "Drafts").close(false);
		MessageComposeVtm screen = compose();
		String subject = "Draft " + System.nanoTime();
		type((AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to), "dan@mail.example ");
		((EditText) screen.findViewById(R.id.id_edt_subject)).setText(subject);
		((EditText) screen.findViewById(R.id.id_body)).setText("Later");
		// Saving shows a toast and, unlike sending, is not expected to finish the screen, so the
		// same screen is reused below.
		screen.findViewById(R.id.id_bt_save_mail).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(screen.getString(R.string.message_saved_toast), ShadowToast.getTextOfLatestToast());

		Folder drafts = TestServers.openFolder(TestServers.EMAIL, TestServers.PASSWORD, "Drafts");
		Message[] found = drafts.search(new SubjectTerm(subject));
		assertEquals(1, found.length);
		assertEquals("dan@mail.example", ((InternetAddress) found[0].getRecipients(Message.RecipientType.TO)[0]).getAddress());
		drafts.close(false);

		// A draft the server did not take is reported as not saved.
		TestServers.setMailUser(TestServers.EMAIL, "changed");
		try {
			// Clears the earlier "saved" toast so that waitFor only ends on the toast of this
			// second save.
			ShadowToast.reset();
			screen.findViewById(R.id.id_bt_save_mail).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(screen.getString(R.string.message_save_failed_toast), ShadowToast.getTextOfLatestToast());
		} finally {
			TestServers.setMailUser(TestServers.EMAIL, TestServers.PASSWORD);
		}
	}

	@Test
	public void sendSignsInWithTheAccountsNewPassword() throws Exception {
		// As an earlier send in this process did, with the password the account had then.
		SmtpMail.AuthenticationJavaMail(TestServers.EMAIL, TestServers.PASSWORD, "smtp.mail.example");
		// The account's stored password and the server's both become "renewed", so a sent toast
		// shows that this send signed in with the new password and not with the one used in the
		// call above.
		TestServers.signedIn(RuntimeEnvironment.getApplication()).setPassword("renewed");
		TestServers.setMailUser(TestServers.EMAIL, "renewed");
		try {
			MessageComposeVtm screen = compose();
			type((AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to), "dan@mail.example ");
			screen.findViewById(R.id.id_bt_send_mail).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(screen.getString(R.string.message_sent_toast), ShadowToast.getTextOfLatestToast());
		} finally {
			TestServers.setMailUser(TestServers.EMAIL, TestServers.PASSWORD);
		}
	}

	@Test
	public void eachChipOffersItsOwnAddressOnItsFirstTap() throws Exception {
		MessageComposeVtm screen = compose();
		AutoComplete_Mail_To to = (AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to);
		AutoComplete_Mail_Cc cc = (AutoComplete_Mail_Cc) screen.findViewById(R.id.id_edt_cc);
		for (EditText field : new EditText[] { to, cc }) {
			// To and Cc keep separate maps, and the same steps run on each.
			Map<String, String> picked = field == to ? AutoComplete_Mail_To.selectedContact : AutoComplete_Mail_Cc.selectedContact;
			field.requestFocus();
			type(field, "ann@mail.example ");
			type(field, "bob@mail.example ");
			// The first tap on a chip opens a screen that carries that chip's address as the
			// Insert.EMAIL extra.
			assertEquals("ann@mail.example", tap(screen, field, 0).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
			assertEquals("bob@mail.example", tap(screen, field, 1).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
			// A second tap on Ann's chip opens nothing. The checks that follow show the chip is
			// removed: Ann leaves the map, and once Cy is added at the end, Cy's chip is at index
			// 1 with only Bob's before it.
			assertEquals(null, tap(screen, field, 0));
			assertFalse(picked.toString(), picked.containsValue("ann@mail.example"));

			// Puts the cursor at the end of the text before the chip is added, and the check below
			// expects Cy's chip to come right after Bob's.
			field.setSelection(field.length());
			Address cy = new Address("cy@mail.example", "Cy Young");
			if (field == to) {
				to.addAddressChip(cy);
			} else {
				cc.addAddressChip(cy);
			}
			assertEquals("cy@mail.example", tap(screen, field, 1).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		}
	}

	@Test
	public void typedAddressesAfterCommasChipsOrAmongChipsAreKept() throws Exception {
		MessageComposeVtm screen = compose();
		AutoComplete_Mail_To to = (AutoComplete_Mail_To) screen.findViewById(R.id.id_edt_to);
		AutoComplete_Mail_Cc cc = (AutoComplete_Mail_Cc) screen.findViewById(R.id.id_edt_cc);
		for (EditText field : new EditText[] { to, cc }) {
			Map<String, String> picked = field == to ? AutoComplete_Mail_To.selectedContact : AutoComplete_Mail_Cc.selectedContact;
			field.requestFocus();
			type(field, "ann@mail.example,bob@mail.example ");
			// After typing "ann,bob ", only the address after the comma is in the map.
			assertEquals("{bob@mail.example=bob@mail.example}", picked.toString());

			Address cy = new Address("cy@mail.example", null);
			if (field == to) {
				to.addAddressChip(cy);
			} else {
				cc.addAddressChip(cy);
			}
			type(field, "dan@mail.example ");
			assertTrue(picked.toString(), picked.containsKey("dan@mail.example"));

			// Puts the cursor one character past the first chip, so Eve is typed between chips
			// instead of at the end.
			field.setSelection(field.getText().getSpanEnd(chips(field)[0]) + 1);
			type(field, "eve@mail.example ");
			// Expects four entries in the map and four chips once Eve is typed.
			assertEquals(picked.toString(), 4, picked.size());
			assertTrue(picked.toString(), picked.containsKey("eve@mail.example"));
			assertEquals(4, field.getText().getSpans(0, field.length(), ImageSpan.class).length);
		}
	}

	/** As the shop does on purchase: the package's files and rows, with external storage mounted. */
	private static void downloadSmilesPackage() throws Exception {
		// A bare activity gives the download a context, a content resolver and string resources.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deletes the file at path_root_database before copyDataBase runs, so nothing from an
		// earlier run is left at that path.
		new File(app.getString(R.string.path_root_database)).delete();
		DataUtils.copyDataBase(app);
		// A one-element array lets the callback lambda set the flag that waitFor polls.
		boolean[] done = { false };
		new DownloadDeco(app, new EmojiBanner(1, "Emoji", "emoji"), new Package(1, 0, "Smiles", "smiles"),
				saved -> done[0] = true).execute();
		waitFor(() -> done[0]);
	}

	/** The compose screen as the app opens it for the signed-in account. */
	private static MessageComposeVtm compose() throws Exception {
		Account account = TestServers.signedIn(RuntimeEnvironment.getApplication());
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// actionCompose starts the screen from another activity. The intent it started is taken
		// from that activity's shadow and used to build MessageComposeVtm, so the screen gets the
		// same extras it gets in the app.
		MessageComposeVtm.actionCompose(from, account);
		return Robolectric.buildActivity(MessageComposeVtm.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}

	/** Key by key at the cursor, as the keyboard puts text in. */
	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			// Inserts at the end of the selection, or at 0 when getSelectionEnd returns -1 because
			// there is none. The looper runs after each key, so that work done on a key, such as a
			// space ending an address, happens before the next character.
			field.getText().insert(Math.max(field.getSelectionEnd(), 0), String.valueOf(c));
			idle();
		}
	}

	/** The field's chips, left to right. */
	private static ClickableSpan[] chips(EditText field) {
		Editable text = field.getText();
		ClickableSpan[] chips = text.getSpans(0, text.length(), ClickableSpan.class);
		// getSpans does not promise any order by position, so the chips are sorted by their start
		// to make index 0 the leftmost chip.
		Arrays.sort(chips, Comparator.comparingInt(text::getSpanStart));
		return chips;
	}

	/** Taps a chip as the field's link handling does (selects it, then clicks it); the screen it started, if any. */
	private static Intent tap(MessageComposeVtm screen, EditText field, int chip) {
		ClickableSpan span = chips(field)[chip];
		// Selects the chip's text before onClick runs, as the field's link handling does.
		field.setSelection(field.getText().getSpanStart(span), field.getText().getSpanEnd(span));
		span.onClick(field);
		idle();
		// Returns null when the tap started no activity, which is what the second-tap check relies
		// on.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void idle() {
		// Moves the main looper's clock on by 100 ms, running the posted work that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Searches the MIME tree depth first and returns the first part of the given type, or null if
	 * there is none.
	 */
	private static Part part(Part part, String type) throws Exception {
		if (part.isMimeType(type)) {
			return part;
		}
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart found = (BodyPart) part(multipart.getBodyPart(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart, for about 10 seconds in all, running the main
		// looper between polls so posted results arrive. The assertion then fails the test if the
		// condition is still false.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
