package com.dravotro.teenmail.mail;

/**
 * A mail message as the decoder and the crypto providers see it.
 */
public abstract class Message {

    /**
     * The message's plain text body, or null when it has none. The crypto providers look for
     * PGP blocks in it.
     */
    public abstract String getTextBody() throws MessagingException;
}
