/*
 * Provider that stands in when no crypto app is selected. Every key query answers that there is no
 * key, and every operation returns false without starting anything. isAvailable and test both
 * report true, so this provider can always be chosen.
 */
package com.dravotro.teenmail.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravotro.teenmail.mail.Message;

/**
 * The provider used when no crypto app is chosen: it is always there and does nothing.
 */
public class None extends CryptoProvider {
    public static final String NAME = "none";

    public static None createInstance() {
        return new None();
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public boolean selectSecretKey(Activity activity, PgpData pgpData) {
        return false;
    }

    @Override
    public boolean selectEncryptionKeys(Activity activity, String emails, PgpData pgpData) {
        return false;
    }

    @Override
    public long[] getSecretKeyIdsFromEmail(Context context, String email) {
        // Null, the same value Apg returns when it cannot ask, so callers see no keys.
        return null;
    }

    @Override
    public long[] getPublicKeyIdsFromEmail(Context context, String email) {
        return null;
    }

    @Override
    public boolean hasSecretKeyForEmail(Context context, String email) {
        return false;
    }

    @Override
    public boolean hasPublicKeyForEmail(Context context, String email) {
        return false;
    }

    @Override
    public String getUserId(Context context, long keyId) {
        // Unlike Apg.getUserId, returns null rather than a fallback name.
        return null;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data, PgpData pgpData) {
        // False for every request, so callers never treat a result as handled by this provider.
        return false;
    }

    @Override
    public boolean encrypt(Activity activity, String data, PgpData pgpData) {
        return false;
    }

    @Override
    public boolean decrypt(Activity activity, String data, PgpData pgpData) {
        return false;
    }

    @Override
    public boolean isEncrypted(Message message) {
        return false;
    }

    @Override
    public boolean isSigned(Message message) {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean test(Context context) {
        // There is nothing to check.
        return true;
    }
}
