package com.dravotro.teenmail.mail.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DecoderUtilTest {

	private static String decode(String text) {
		return DecoderUtil.decodeEncodedWords(text, null);
	}

	@Test
	public void decodesQAndBWordsOfASubject() {
		assertEquals("Re: Café au lait, élève",
				decode("Re: =?iso-8859-1?Q?Caf=E9_au_lait?=, =?UTF-8?B?w6lsw6h2ZQ==?="));
	}

	@Test
	public void fixesCharsetNamesAndKeepsQTextStartingWithEquals() {
		// "utf8" and "latin1" are names Java does not know; a Q text may begin with "=".
		assertEquals("été", decode("=?utf8?Q?=C3=A9t=C3=A9?="));
		assertEquals("né", decode("=?latin1?B?buk=?="));
	}

	@Test
	public void dropsOnlyTheWhitespaceBetweenAdjacentEncodedWords() {
		assertEquals("ab", decode("=?UTF-8?Q?a?= \t =?UTF-8?Q?b?="));
		assertEquals("a - b", decode("=?UTF-8?Q?a?= - =?UTF-8?Q?b?="));
	}

	@Test
	public void keepsInvalidWordsAndPlainText() {
		String plain = "no words here";
		assertSame(plain, decode(plain));
		// an unknown charset and a word without encoding stay as they are, their spaces too
		assertEquals("x =?x-nosuch?Q?a?= =?abc?= y", decode("x =?x-nosuch?Q?a?= =?abc?= y"));
		assertEquals("a =?x-nosuch?Q?b?=", decode("=?UTF-8?Q?a?= =?x-nosuch?Q?b?="));
		assertEquals("open =?UTF-8?Q?a", decode("open =?UTF-8?Q?a"));
		// an "=?" with no complete word after it stays as written, the word before it decoded
		assertEquals("Quiz what is 2+2=?", decode("=?UTF-8?Q?Quiz?= what is 2+2=?"));
		assertEquals("Why? Really?= =?UTF-8", decode("Why? Really?= =?UTF-8"));
	}
}
