/*
 * Serializable bundle of an account's size, unread and flagged counts, and availability flag.
 */
package com.dravotro.teenmail;

import java.io.Serializable;

public class AccountStats implements Serializable {
    private static final long serialVersionUID = -5706839923710842234L;

    public long size = -1;
    public int unreadMessageCount = 0;
    public int flaggedMessageCount = 0;
    public boolean available = true;
}
