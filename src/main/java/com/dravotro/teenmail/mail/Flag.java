package com.dravotro.teenmail.mail;

/**
 * The flags a message can carry (the IMAP system flags).
 */
public enum Flag {
    SEEN,
    ANSWERED,
    FLAGGED,
    DELETED,
    DRAFT,
    RECENT
}
