package com.dravotro.teenmail.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 and Quoted printable encoding must not contain lines longer than a
 * given limit. This stream filter wrap long lines. It looks for breakable whitespace
 * before we hit the max limit.
 * <P>
 * We have to buffer the data here in order to wrap it. If we wrap before the max limit
 * we should flush the buffer and update the line length with the amount of data that is left
 * in the buffer.
 */
public class LineWrapOutputStream extends FilterOutputStream {

    private static final byte[] CRLF = {0x0D, 0x0A};
    private byte[] buffer;

    // Points to the start of the data in the buffer
    private int bufferStart = 0;
    // The current length for the buffer
    private int lineLength = 0;

    // Position of the last possible break point in buffer
    private int endOfLastWord = 0;

    /**
     * The max line length will +2 to allow for the CRLF if a word boundary
     * breaks are required.
     */
    public LineWrapOutputStream(OutputStream out, int maxLineLength) {
        super(out);
        // maxLineLength must be at least 3. For example, 76 gives a 74-byte buffer, leaving room
        // for CRLF.
        buffer = new byte[maxLineLength - 2];
    }

    /**
     * Write a single byte of data.
     */
    public void write(int oneByte) throws IOException {
        // A wrap happens only when a byte arrives while the buffer is full, never at the moment it
        // fills.
        if (lineLength == buffer.length) {
            // A space at index 0 is not used as a break point, so the line is cut hard.
            if (endOfLastWord > 0) {
                // Writes up to the space without the space itself. The +1 below skips the space,
                // so it is dropped from the output.
                out.write(buffer, bufferStart, endOfLastWord - bufferStart);
                out.write(CRLF);
                bufferStart = 0;
                // Now move the bytes after the last break.
                endOfLastWord = endOfLastWord + 1;

                // Update the line length.
                lineLength = buffer.length - endOfLastWord;

                if (lineLength > 0) {
                    System.arraycopy(buffer, endOfLastWord + 0,
                                     buffer, 0, lineLength);
                }
                // Just reset and let the buffer wrap if it has to.
                endOfLastWord = 0;
            } else {
                // Write the entire line if there is no place to wrap.
                out.write(buffer, bufferStart, buffer.length - bufferStart);
                out.write(CRLF);
                lineLength = 0;
                bufferStart = 0;
            }
        }
        // A CR or LF in the input ends the line, so input CRLF passes through as two separate line
        // breaks.
        if (oneByte == 0x0A || oneByte == 0x0D) {
            // If we have a line break and there is more than a line break in the
            // buffer emit the line
            if (lineLength - bufferStart > 0) {
                out.write(buffer, bufferStart, lineLength - bufferStart);
            }

            // Then emit the line break
            out.write(oneByte);

            // Reset the endBreak to zero and the line length to zero.
            lineLength = 0;
            bufferStart = 0;
            endOfLastWord = 0;
        } else {
            // If we have space on this line, then buffer the data
            if (oneByte == 32) {
                // White space breaks can be wrapped on.
                endOfLastWord = lineLength;
            }

            buffer[lineLength] = (byte) oneByte;
            lineLength++;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void flush() throws IOException {
        if (lineLength > bufferStart) {
            out.write(buffer, bufferStart, lineLength - bufferStart);
            // bufferStart marks bytes already flushed, so the next write does not emit them again.
            bufferStart = lineLength;
            endOfLastWord = 0;
        }
        out.flush();
    }
}
