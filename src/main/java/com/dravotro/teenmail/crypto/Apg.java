/*
 * Connects the mail app's crypto calls to the external APG app. Choosing keys, encrypting and
 * decrypting each start an APG screen with startActivityForResult under one of the request codes
 * declared here. The caller must then pass the activity result to onActivityResult, which copies
 * the returned extras into the same PgpData that was used to start the operation. Key lookups by
 * address query APG's content provider synchronously and show a toast when permission is refused.
 * isEncrypted and isSigned decide whether a message needs this by matching regexes against its
 * plain text body.
 */
package com.dravotro.teenmail.crypto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.mail.Message;
import com.dravotro.teenmail.mail.MessagingException;

import java.util.regex.Pattern;

/**
 * Crypto through the APG app: its screens are started by intent for choosing keys, encrypting and
 * decrypting, and the results come back through onActivityResult; its content provider answers
 * which keys belong to an address. Available only when APG is installed.
 */
public class Apg extends CryptoProvider {
    /**
     * Identifier that getName returns for this provider.
     */
    public static final String NAME = "apg";

    /**
     * Used by isAvailable to check that APG is installed, and as the prefix of every action and
     * provider authority below.
     */
    private static final String APG_PACKAGE = "org.thialfihar.android.apg";

    // APG's intent actions
    private static final String ACTION_DECRYPT_AND_RETURN = APG_PACKAGE + ".intent.DECRYPT_AND_RETURN";
    private static final String ACTION_ENCRYPT_AND_RETURN = APG_PACKAGE + ".intent.ENCRYPT_AND_RETURN";
    private static final String ACTION_SELECT_PUBLIC_KEYS = APG_PACKAGE + ".intent.SELECT_PUBLIC_KEYS";
    private static final String ACTION_SELECT_SECRET_KEY = APG_PACKAGE + ".intent.SELECT_SECRET_KEY";

    // extras of those intents and their results
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_DECRYPTED_MESSAGE = "decryptedMessage";
    private static final String EXTRA_ENCRYPTED_MESSAGE = "encryptedMessage";
    /**
     * Used both as a request extra when encrypting and as a result extra after decrypting.
     */
    private static final String EXTRA_SIGNATURE_KEY_ID = "signatureKeyId";
    private static final String EXTRA_SIGNATURE_USER_ID = "signatureUserId";
    private static final String EXTRA_SIGNATURE_SUCCESS = "signatureSuccess";
    private static final String EXTRA_SIGNATURE_UNKNOWN = "signatureUnknown";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_KEY_ID = "keyId";
    private static final String EXTRA_ENCRYPTION_KEY_IDS = "encryptionKeyIds";
    /**
     * Carries the preselected ids into the public key screen and carries the chosen ids back out
     * of it.
     */
    private static final String EXTRA_SELECTION = "selection";

    // APG's key rings: by email ("emails/<address>") and by key id ("key_id/<id>")
    private static final Uri CONTENT_URI_SECRET_KEY_RING_BY_EMAILS =
        Uri.parse("content://" + APG_PACKAGE + ".provider/key_rings/secret/emails/");
    private static final Uri CONTENT_URI_PUBLIC_KEY_RING_BY_EMAILS =
        Uri.parse("content://" + APG_PACKAGE + ".provider/key_rings/public/emails/");
    /**
     * Only the secret key ring is looked up by key id, and only in getUserId.
     */
    private static final Uri CONTENT_URI_SECRET_KEY_RING_BY_KEY_ID =
        Uri.parse("content://" + APG_PACKAGE + ".provider/key_rings/secret/key_id/");

    // request codes of the started screens
    public static final int DECRYPT_MESSAGE = 0x21070001;
    /**
     * The four codes are distinct, so the switch in onActivityResult sends each result to its own
     * branch and rejects any other request code.
     */
    public static final int ENCRYPT_MESSAGE = 0x21070002;
    public static final int SELECT_PUBLIC_KEYS = 0x21070003;
    public static final int SELECT_SECRET_KEY = 0x21070004;

    /**
     * DOTALL lets "." cross line breaks, and matches() must cover the whole text, so the leading
     * lazy .*? and the trailing .* allow text around the armored block, which is group 1. For
     * example, "Hi\n-----BEGIN PGP MESSAGE-----\nabc\n-----END PGP MESSAGE-----\nBye" matches.
     */
    public static final Pattern PGP_MESSAGE =
        Pattern.compile(".*?(-----BEGIN PGP MESSAGE-----.*?-----END PGP MESSAGE-----).*", Pattern.DOTALL);

    /**
     * Requires the signed-message header, the signature start and the signature end, in that
     * order, anywhere in the text.
     */
    public static final Pattern PGP_SIGNED_MESSAGE =
        Pattern.compile(".*?(-----BEGIN PGP SIGNED MESSAGE-----.*?-----BEGIN PGP SIGNATURE-----.*?-----END PGP SIGNATURE-----).*",
                        Pattern.DOTALL);

    public static Apg createInstance() {
        return new Apg();
    }

    @Override
    public boolean isAvailable(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is missing; flag 0 requests
        // no extra package details.
        try {
            context.getPackageManager().getPackageInfo(APG_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean selectSecretKey(Activity activity, PgpData pgpData) {
        Intent intent = new Intent(ACTION_SELECT_SECRET_KEY);
        // False only when no activity handles the action. The chosen key arrives later, through
        // onActivityResult under SELECT_SECRET_KEY.
        return start(activity, intent, SELECT_SECRET_KEY);
    }

    /**
     * Opens APG's public key choice with the keys of the comma separated emails (and those already
     * chosen) preselected.
     */
    @Override
    public boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData) {
        Intent intent = new Intent(ACTION_SELECT_PUBLIC_KEYS);
        // Earlier choices are kept so that reopening the screen still shows them selected.
        long[] initialKeyIds = pgpData.hasEncryptionKeys() ? pgpData.getEncryptionKeys() : new long[0];
        if (emails != null) {
            for (String email : emails.split(",")) {
                long[] ids = getPublicKeyIdsFromEmail(activity, email.trim());
                // Null means the provider could not be asked. That address is skipped, and ids
                // found for the other addresses are still added.
                if (ids != null) {
                    initialKeyIds = concat(initialKeyIds, ids);
                }
            }
        }
        intent.putExtra(EXTRA_SELECTION, initialKeyIds);
        return start(activity, intent, SELECT_PUBLIC_KEYS);
    }

    /**
     * Appends b's ids after a's without removing duplicates; for example, {1,2} and {2,3} give
     * {1,2,2,3}.
     */
    private static long[] concat(long[] a, long[] b) {
        long[] all = new long[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Override
    public long[] getSecretKeyIdsFromEmail(Context context, String email) {
        return getKeyIds(context, CONTENT_URI_SECRET_KEY_RING_BY_EMAILS, email);
    }

    @Override
    public long[] getPublicKeyIdsFromEmail(Context context, String email) {
        return getKeyIds(context, CONTENT_URI_PUBLIC_KEY_RING_BY_EMAILS, email);
    }

    /** The master key ids APG holds for email, or null when it cannot be asked. */
    private long[] getKeyIds(Context context, Uri base, String email) {
        Cursor c = null;
        try {
            // The address becomes the last path segment of the provider URI, and only the
            // master_key_id column is requested.
            c = context.getContentResolver().query(Uri.withAppendedPath(base, email),
                    new String[] { "master_key_id" }, null, null, null);
            if (c == null) {
                return null;
            }
            // The array is sized from getCount, so the loop fills it exactly, one id per row.
            long[] ids = new long[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                ids[i++] = c.getLong(0);
            }
            return ids;
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.insufficient_apg_permissions, Toast.LENGTH_LONG).show();
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early return.
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean hasSecretKeyForEmail(Context context, String email) {
        long[] ids = getSecretKeyIdsFromEmail(context, email);
        // Both null (APG could not be asked) and an empty array (no keys) count as having no key.
        return ids != null && ids.length > 0;
    }

    @Override
    public boolean hasPublicKeyForEmail(Context context, String email) {
        long[] ids = getPublicKeyIdsFromEmail(context, email);
        return ids != null && ids.length > 0;
    }

    @Override
    public String getUserId(Context context, long keyId) {
        String userId = null;
        Cursor c = null;
        try {
            // The key id is appended as a decimal string; for example, 42 gives ".../key_id/42".
            c = context.getContentResolver().query(
                    Uri.withAppendedPath(CONTENT_URI_SECRET_KEY_RING_BY_KEY_ID, Long.toString(keyId)),
                    new String[] { "user_id" }, null, null, null);
            if (c != null && c.moveToFirst()) {
                userId = c.getString(0);
            }
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.insufficient_apg_permissions, Toast.LENGTH_LONG).show();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Covers a missing row, a null cursor and a refused permission alike, so this method never
        // returns null.
        if (userId == null) {
            userId = context.getString(R.string.unknown_crypto_signature_user_id);
        }
        return userId;
    }

    /**
     * Takes the results of the APG screens started here into pgpData; false for other requests
     * and for cancelled ones.
     */
    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data, PgpData pgpData) {
        // A cancelled screen or a result without data leaves pgpData untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        switch (requestCode) {
        case SELECT_SECRET_KEY:
            // A missing key id defaults to 0, which PgpData.hasSignatureKey treats as no key.
            pgpData.setSignatureKeyId(data.getLongExtra(EXTRA_KEY_ID, 0));
            pgpData.setSignatureUserId(data.getStringExtra(EXTRA_USER_ID));
            break;
        case SELECT_PUBLIC_KEYS:
            // Replaces the whole selection. The list that went in under this extra already held
            // the earlier picks.
            pgpData.setEncryptionKeys(data.getLongArrayExtra(EXTRA_SELECTION));
            break;
        case ENCRYPT_MESSAGE:
            pgpData.setEncryptedData(data.getStringExtra(EXTRA_ENCRYPTED_MESSAGE));
            break;
        case DECRYPT_MESSAGE:
            // Signature details and plaintext are set together; a missing boolean extra reads as
            // false.
            pgpData.setSignatureKeyId(data.getLongExtra(EXTRA_SIGNATURE_KEY_ID, 0));
            pgpData.setSignatureUserId(data.getStringExtra(EXTRA_SIGNATURE_USER_ID));
            pgpData.setSignatureSuccess(data.getBooleanExtra(EXTRA_SIGNATURE_SUCCESS, false));
            pgpData.setSignatureUnknown(data.getBooleanExtra(EXTRA_SIGNATURE_UNKNOWN, false));
            pgpData.setDecryptedData(data.getStringExtra(EXTRA_DECRYPTED_MESSAGE));
            break;
        default:
            return false;
        }
        // True tells the caller that pgpData now holds the result of this request.
        return true;
    }

    /** Asks APG to encrypt data for pgpData's keys (and sign it with its signature key). */
    @Override
    public boolean encrypt(Activity activity, String data, PgpData pgpData) {
        Intent intent = new Intent(ACTION_ENCRYPT_AND_RETURN);
        intent.setType("text/plain");
        intent.putExtra(EXTRA_TEXT, data);
        // The keys and signature key come from earlier selectSecretKey and selectEncryptionKeys
        // results; a signature key id of 0 means none was chosen.
        intent.putExtra(EXTRA_ENCRYPTION_KEY_IDS, pgpData.getEncryptionKeys());
        intent.putExtra(EXTRA_SIGNATURE_KEY_ID, pgpData.getSignatureKeyId());
        return start(activity, intent, ENCRYPT_MESSAGE);
    }

    @Override
    public boolean decrypt(Activity activity, String data, PgpData pgpData) {
        // Null text never starts APG.
        if (data == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_DECRYPT_AND_RETURN);
        intent.setType("text/plain");
        intent.putExtra(EXTRA_TEXT, data);
        return start(activity, intent, DECRYPT_MESSAGE);
    }

    /**
     * Shared by all four operations. It returns false only when no installed activity can handle
     * the intent.
     */
    private static boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isEncrypted(Message message) {
        // A missing body and a body that cannot be read both yield null, and both are reported as
        // not encrypted.
        String text = textOf(message);
        return text != null && PGP_MESSAGE.matcher(text).matches();
    }

    @Override
    public boolean isSigned(Message message) {
        String text = textOf(message);
        return text != null && PGP_SIGNED_MESSAGE.matcher(text).matches();
    }

    private static String textOf(Message message) {
        try {
            return message.getTextBody();
        } catch (MessagingException e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** True when APG is installed and lets this app read its keys. */
    @Override
    public boolean test(Context context) {
        if (!isAvailable(context)) {
            return false;
        }
        // A probe address that is not expected to have keys. Any non-null result, even an empty
        // one, shows that the provider query went through; null means permission was refused or
        // the provider could not be reached.
        return getSecretKeyIdsFromEmail(context, "test@example.com") != null;
    }
}
