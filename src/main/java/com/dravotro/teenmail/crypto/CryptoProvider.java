/*
 * Abstract contract for a message crypto provider, plus a factory that picks the implementation by
 * name. Implementations check messages for encryption and signatures, encrypt, decrypt and pick
 * keys through an Activity, and look up key ids and user ids by email or key id. The same PgpData
 * object is passed to the Activity-driven calls and to onActivityResult.
 */
package com.dravotro.teenmail.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravotro.teenmail.mail.Message;

public abstract class CryptoProvider {
    static final long serialVersionUID = 554111540L;
    

    /**
     * Matches the exact, case-sensitive name "apg". Any other value, including null, falls back to
     * None, because "apg".equals(null) is false.
     */
    public static CryptoProvider createInstance(String name) {
        if ("apg".equals(name)) {
            return Apg.createInstance();
        }

        
        return None.createInstance();
    }

    public abstract boolean isAvailable(Context context);
    public abstract boolean isEncrypted(Message message);
    public abstract boolean isSigned(Message message);
    public abstract boolean decrypt(Activity activity, String data, PgpData pgpData);

    public abstract boolean encrypt(Activity activity, String data, PgpData pgpData);

    public abstract String getName();

    public abstract boolean selectSecretKey(Activity activity, PgpData pgpData);
    public abstract boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData);
    public abstract long[] getSecretKeyIdsFromEmail(Context context, String email);
    public abstract long[] getPublicKeyIdsFromEmail(Context context, String email);
    public abstract boolean hasSecretKeyForEmail(Context context, String email);
    public abstract boolean hasPublicKeyForEmail(Context context, String email);
    public abstract String getUserId(Context context, long keyId);
    /**
     * Takes the request code, result code and Intent of a returned Activity, together with the
     * PgpData that the Activity-taking calls also receive.
     */
    public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PgpData pgpData);
    public abstract boolean test(Context context);
}
