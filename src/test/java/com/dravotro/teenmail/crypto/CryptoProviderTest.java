/*
 * Tests the crypto provider factory and its two kinds, "apg" and "none". A fake ContentProvider
 * under the key app's authority answers key lookups, and the key app itself is only simulated.
 * Each step that would start it is read back as an intent-for-result. The test then feeds a result
 * Intent into onActivityResult with the request code used, filling one shared PgpData. The none
 * provider is checked to refuse every call it gets and start nothing.
 */
package com.dravotro.teenmail.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dravotro.teenmail.mail.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CryptoProviderTest {

	/**
	 * Package name of the external key app. It is the prefix of both the provider authority and
	 * the intent actions checked below.
	 */
	private static final String APG = "org.thialfihar.android.apg";

	/** APG's key provider as this app asks it: ann@mail.example has public keys 11 and 12. */
	public static class ApgKeys extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns a cursor with the caller's projection. Only the key-ring path for the one known
		 * address gets rows, so any other address yields an empty cursor.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().equals("/key_rings/public/emails/ann@mail.example")) {
				c.addRow(new Object[] { 11L });
				c.addRow(new Object[] { 12L });
			}
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * A Message that answers only its text body, which is what the isEncrypted and isSigned checks
	 * read.
	 */
	private static Message text(final String body) {
		return new Message() {
			public String getTextBody() { return body; }
		};
	}

	@Test
	public void createInstanceGivesApgOnlyForItsName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CryptoProvider apg = CryptoProvider.createInstance("apg");
		assertEquals("apg", apg.getName());
		// The name is matched case-sensitively, and unknown or null names give the none provider.
		assertEquals("none", CryptoProvider.createInstance("APG").getName());
		assertEquals("none", CryptoProvider.createInstance(null).getName());

		// Availability follows whether the key app's package is installed in the shadow package
		// manager.
		assertFalse(apg.isAvailable(activity));
		PackageInfo info = new PackageInfo();
		info.packageName = APG;
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(apg.isAvailable(activity));
	}

	@Test
	public void apgChoosesKeysAndEncryptsThroughTheApgApp() {
		// Registers the fake provider under the authority the apg provider queries.
		Robolectric.setupContentProvider(ApgKeys.class, APG + ".provider");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CryptoProvider apg = CryptoProvider.createInstance("apg");
		PgpData data = new PgpData();

		assertTrue(apg.hasPublicKeyForEmail(activity, "ann@mail.example"));
		assertFalse(apg.hasPublicKeyForEmail(activity, "bob@mail.example"));
		// Choosing keys for a recipient list starts the key picker with the ids already known for
		// the listed addresses preselected. Only one listed address has keys, so the selection is
		// 11 and 12.
		assertTrue(apg.selectEncryptionKeys(activity, "ann@mail.example, bob@mail.example", data));
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(APG + ".intent.SELECT_PUBLIC_KEYS", asked.intent.getAction());
		assertArrayEquals(new long[] { 11, 12 }, asked.intent.getLongArrayExtra("selection"));

		// The picker's answer is simulated: only key 12 is kept.
		Intent chosen = new Intent().putExtra("selection", new long[] { 12 });
		assertTrue(apg.onActivityResult(activity, asked.requestCode, Activity.RESULT_OK, chosen, data));
		assertArrayEquals(new long[] { 12 }, data.getEncryptionKeys());
		// A cancelled result is reported as not handled.
		assertFalse(apg.onActivityResult(activity, asked.requestCode, Activity.RESULT_CANCELED, chosen, data));

		// The encrypt request carries the keys the previous result stored in data, here 12.
		assertTrue(apg.encrypt(activity, "hi", data));
		asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(APG + ".intent.ENCRYPT_AND_RETURN", asked.intent.getAction());
		assertEquals("hi", asked.intent.getStringExtra("text"));
		assertArrayEquals(new long[] { 12 }, asked.intent.getLongArrayExtra("encryptionKeyIds"));
		// The result text is copied into data unchanged.
		String armored = "-----BEGIN PGP MESSAGE-----\nxyz\n-----END PGP MESSAGE-----";
		apg.onActivityResult(activity, asked.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("encryptedMessage", armored), data);
		assertEquals(armored, data.getEncryptedData());

		// The armored block is found even after quoted text, as in a reply.
		assertTrue(apg.isEncrypted(text("> quoted\n" + armored + "\n")));
		// An encrypted block does not count as signed.
		assertFalse(apg.isSigned(text(armored)));
		// Decrypting a null message returns false.
		assertFalse(apg.decrypt(activity, null, data));
	}

	@Test
	public void noneDoesNoCrypto() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CryptoProvider none = CryptoProvider.createInstance("none");
		PgpData data = new PgpData();
		// The none provider reports itself available yet refuses to encrypt, select a key or
		// detect encryption, and starts no activity.
		assertTrue(none.isAvailable(activity));
		assertFalse(none.encrypt(activity, "hi", data));
		assertFalse(none.selectSecretKey(activity, data));
		assertFalse(none.isEncrypted(text("-----BEGIN PGP MESSAGE-----\nx\n-----END PGP MESSAGE-----")));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(data.getEncryptedData());
	}
}
