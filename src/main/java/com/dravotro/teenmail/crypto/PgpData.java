/*
 * Mutable holder carried through one crypto round trip. The caller starts an operation with the
 * key choices it holds. The provider's onActivityResult then writes the chosen keys, the encrypted
 * text, or the decrypted text together with its signature details. Later steps read them back.
 * Being Serializable lets it be written into a Bundle or intent.
 */
package com.dravotro.teenmail.crypto;

import java.io.Serializable;

/**
 * What one crypt operation works with and gives back: the chosen keys, the text before and
 * after, and the signature found when decrypting.
 */
public class PgpData implements Serializable {
    /**
     * A fixed value keeps the serialized form readable as long as the fields match.
     */
    private static final long serialVersionUID = 6314045536470848410L;

    /**
     * Null until keys are chosen; hasEncryptionKeys treats null and empty alike.
     */
    private long mEncryptionKeys[] = null;
    /**
     * 0 means no signature key, as hasSignatureKey checks.
     */
    private long mSignatureKeyId = 0;
    private String mSignatureUserId = null;
    /**
     * Set only from a decryption result.
     */
    private boolean mSignatureSuccess = false;
    private boolean mSignatureUnknown = false;
    private String mDecryptedData = null;
    private String mEncryptedData = null;

    public void setSignatureKeyId(long keyId) {
        mSignatureKeyId = keyId;
    }

    public long getSignatureKeyId() {
        return mSignatureKeyId;
    }

    public void setEncryptionKeys(long keyIds[]) {
        // Stores the array itself, so later changes the caller makes to it show here.
        mEncryptionKeys = keyIds;
    }

    public long[] getEncryptionKeys() {
        return mEncryptionKeys;
    }

    public boolean hasSignatureKey() {
        return mSignatureKeyId != 0;
    }

    public boolean hasEncryptionKeys() {
        return (mEncryptionKeys != null) && (mEncryptionKeys.length > 0);
    }

    public String getEncryptedData() {
        return mEncryptedData;
    }

    public void setEncryptedData(String data) {
        mEncryptedData = data;
    }

    public String getDecryptedData() {
        return mDecryptedData;
    }

    public void setDecryptedData(String data) {
        mDecryptedData = data;
    }

    public void setSignatureUserId(String userId) {
        mSignatureUserId = userId;
    }

    public String getSignatureUserId() {
        return mSignatureUserId;
    }

    public boolean getSignatureSuccess() {
        return mSignatureSuccess;
    }

    public void setSignatureSuccess(boolean success) {
        mSignatureSuccess = success;
    }

    public boolean getSignatureUnknown() {
        return mSignatureUnknown;
    }

    public void setSignatureUnknown(boolean unknown) {
        mSignatureUnknown = unknown;
    }
}
