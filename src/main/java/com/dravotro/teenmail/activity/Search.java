/*
 * Declares a subclass that adds nothing, so it behaves exactly like MessageList.
 */
package com.dravotro.teenmail.activity;

public class Search extends MessageList {
}
