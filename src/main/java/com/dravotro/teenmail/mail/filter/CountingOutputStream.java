package com.dravotro.teenmail.mail.filter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that discards its data and counts the bytes written.
 */
public class CountingOutputStream extends OutputStream {

    private long mCount = 0;

    /**
     * Returns the number of bytes written.
     */
    public long getCount() {
        return mCount;
    }

    /**
     * Writes a byte
     */
    public void write(int b) throws IOException {
        mCount++;
    }

    /**
     * Writes an array of bytes.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // Adds len as given, without checking off or len against b.
        mCount += len;
    }

    /**
     * Writes an array of bytes.
     */
    public void write(byte[] b) throws IOException {
        // The count is a long, so it can go past 2 GB without overflow.
        mCount += b.length;
    }
}
