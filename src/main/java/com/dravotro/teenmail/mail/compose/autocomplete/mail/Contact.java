/*
 * Holds one contact's display name and email, plus two flags that start false.
 */
package com.dravotro.teenmail.mail.compose.autocomplete.mail;

public class Contact {
	public String contactName;
	public String email;
	public Boolean isContactChecked = false;
	public Boolean isHeader = false;

}
