/*
 * Pins down how LineWrapOutputStream breaks ASCII text with CRLF at spaces and cuts words that are
 * too long. It also checks that CountingOutputStream totals the bytes of each write form.
 */
package com.dravotro.teenmail.mail.filter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class FilterStreamsTest {

	/**
	 * Writes each part and flushes after it, so splitting the input into several parts exercises
	 * the flush path; returns what reached the target stream.
	 */
	private static String wrap(int max, String... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LineWrapOutputStream wrap = new LineWrapOutputStream(out, max);
		for (String part : parts) {
			wrap.write(part.getBytes("US-ASCII"));
			wrap.flush();
		}
		return out.toString("US-ASCII");
	}

	@Test
	public void lineWrapBreaksAtSpacesAndCutsLongWords() throws IOException {
		assertEquals("hello\r\nworld\r\nagain", wrap(10, "hello world again"));
		assertEquals("abcdefgh\r\nijk", wrap(10, "abcdefghijk"));
		// line breaks of the input start a new line
		assertEquals("ab\ncd efgh\r\nij", wrap(10, "ab\ncd efgh ij"));
	}

	@Test
	public void lineWrapWritesFlushedBytesOnce() throws IOException {
		// Once "lo wo" is flushed, its space can no longer become a break, so the line is cut
		// before "rld" instead of at the space.
		assertEquals("hel" + "lo wo" + "\r\nrld", wrap(10, "hel", "lo wo", "rld"));
	}

	@Test
	public void countingCountsEveryWrite() throws IOException {
		CountingOutputStream counter = new CountingOutputStream();
		counter.write('a');
		counter.write(new byte[3]);
		counter.write(new byte[10], 2, 5);
		// 1 single byte plus 3 from the whole array plus 5 from the offset slice gives 9.
		assertEquals(9, counter.getCount());
	}
}
