/*
 * Checked exception for mail failures, such as Message.getTextBody failing to read the body.
 */
package com.dravotro.teenmail.mail;

public class MessagingException extends Exception {
    private static final long serialVersionUID = -1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
