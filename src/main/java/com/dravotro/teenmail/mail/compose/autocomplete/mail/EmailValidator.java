package com.dravotro.teenmail.mail.compose.autocomplete.mail;

import java.util.regex.Pattern;

/**
 * Checks the syntax of one address typed into a chip field: a local part, "@", and a domain of
 * dot-separated labels ending in a label of letters.
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	public static boolean validate(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
