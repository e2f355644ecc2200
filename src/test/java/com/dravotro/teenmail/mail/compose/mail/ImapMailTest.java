/*
 * Checks that ImapMail.MoveMessage_Folder puts a message into the Drafts folder over an imaps
 * store, and that a refused login comes back as a MessagingException. The test starts the test
 * servers and opens Drafts once. It then moves a message with a unique subject and reads the
 * private static store field to check its protocol. Last, it searches Drafts for that subject.
 */
package com.dravotro.teenmail.mail.compose.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravotro.teenmail.TestServers;

import java.lang.reflect.Field;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImapMailTest {

	@Test
	public void moveMessageFolderPutsTheMessageInDraftsOfTheConfiguredHost() throws Exception {
		TestServers.start();
		assertEquals("imap.mail.example", System.getProperty("teenmail.imap.move.host"));
		// close(false) closes the folder without expunging, so opening it here only checks that
		// the mailbox and its Drafts folder can be reached.
		TestServers.openFolder(TestServers.EMAIL, TestServers.PASSWORD, "Drafts").close(false);
		// The nanoTime suffix makes the subject unique, so the subject search finds only this
		// run's message even if earlier runs left drafts behind.
		String subject = "Moved " + System.nanoTime();
		MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
		message.setSubject(subject);
		message.setText("kept for later");

		ImapMail.MoveMessage_Folder(TestServers.EMAIL, TestServers.PASSWORD, message);
		// store is private and static, so it is read through reflection and get(null).
		Field store = ImapMail.class.getDeclaredField("store");
		store.setAccessible(true);
		assertEquals("imaps", ((Store) store.get(null)).getURLName().getProtocol());

		Folder drafts = TestServers.openFolder(TestServers.EMAIL, TestServers.PASSWORD, "Drafts");
		assertEquals(1, drafts.search(new SubjectTerm(subject)).length);
		assertTrue(((String) drafts.search(new SubjectTerm(subject))[0].getContent()).contains("kept for later"));
		drafts.close(false);

		// The same move with a wrong password must throw; fail runs only if the call returns
		// normally.
		try {
			ImapMail.MoveMessage_Folder(TestServers.EMAIL, "wrong", message);
			fail("a move the server refused passed as done");
		} catch (MessagingException expected) {
		}
	}
}
