package com.dravotro.teenmail.mail.internet;

import android.util.Log;

import com.dravotro.teenmail.mail.Message;
import com.dravotro.teenmail.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * <p>This class provides utility functions for decoding RFC 2047 encoded text.</p>
 */
public class DecoderUtil {

    private static String decodeB(String encodedWord, String charset) {
        String decoded = null;
        byte[] bytes = null;
        try {
            bytes = encodedWord.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e1) {
            return decoded;
        }
        Base64InputStream is = new Base64InputStream(new ByteArrayInputStream(bytes));

        try {
            decoded = MimeUtility.readToString(is, charset);
        } catch (IOException e) {
            return decoded;
        }
        return decoded;
    }

    // Underscores stand for spaces in the Q encoding, so they are turned into "=20"
    // before the text is run through the quoted-printable decoder.
    private static String decodeQ(String encodedWord, String charset) {
        String decoded = null;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < encodedWord.length(); i++) {
            char c = encodedWord.charAt(i);
            if (c == '_') {
                sb.append("=20");
            } else {
                sb.append(c);
            }
        }

        byte[] bytes = null;
        try {
            bytes = sb.toString().getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e1) {
            return decoded;
        }
        QuotedPrintableInputStream is = new QuotedPrintableInputStream(new ByteArrayInputStream(bytes));

        try {
            decoded = MimeUtility.readToString(is, charset);
        } catch (IOException e) {
            return decoded;
        }
        return decoded;
    }

    /**
     * <p>Decodes the RFC 2047 encoded words contained in the given text.</p>
     * @param body the string which contains encoded string
     * @param message the message information
     * @return the decoded body, or the body unchanged if it holds no encoded words
     */
    public static String decodeEncodedWords(String body, Message message) {
        if (body.indexOf("=?") == -1) {
            return body;
        }
        int offset = 0;

        boolean lastWasEncodedWord = false;
        StringBuilder sb = new StringBuilder();

        while (true) {
            // Find "=?" and skip past the charset and encoding parts.
            int startOffset = body.indexOf("=?", offset);
            int probeOffset = startOffset + 2;
            if (startOffset != -1) {
                int firstQuestion = body.indexOf('?', probeOffset + 2);
                int secondQuestion = firstQuestion == -1 ? -1 : body.indexOf('?', firstQuestion + 1);
                if (secondQuestion != -1) {
                    probeOffset = secondQuestion + 1;
                }
            }

            int endOffset = (startOffset == -1) ? -1 : body.indexOf("?=", probeOffset);
            if (endOffset == -1) {
                if (offset != 0) {
                    sb.append(body.substring(offset));
                    body = sb.toString();
                }
                return body;
            }

            endOffset += 2;

            String separator = body.substring(offset, startOffset);
            String decoded = decodeEncodedWord(body, startOffset, endOffset, message);
            if (decoded == null) {
                // This encoded word is invalid.
                sb.append(separator).append(body.substring(startOffset, endOffset));
            } else {
                // This encoded word is valid.
                if (!lastWasEncodedWord || !CharsetUtil.isWhitespace(separator)) {
                    sb.append(separator);
                }
                sb.append(decoded);
            }

            lastWasEncodedWord = (decoded != null);
            offset = endOffset;
        }
    }

    private static String decodeEncodedWord(final String body, int startOffset, final int endOffset, final Message message) {
        String str = null;
        String mimecharset;
        String encoding;
        String encodedText;

        // Now pull out the charset, encoding, and actual encoded text.
        int firstQuestion = body.indexOf('?', startOffset + 2);
        if (firstQuestion == endOffset - 2) {
            return null;
        }

        int secondQuestion = body.indexOf('?', firstQuestion + 1);
        if (secondQuestion == endOffset - 2) {
            return null;
        }

        mimecharset = body.substring(startOffset + 2, firstQuestion);
        encoding = body.substring(firstQuestion + 1, secondQuestion);
        encodedText = body.substring(secondQuestion + 1, endOffset - 2);

        // Convert the text to a real Java String object.
        String charset;
        try {
            charset = MimeUtility.fixupCharset(mimecharset, message);

            if (encodedText.length() == 0) {
                Log.w("DokoMail", "Missing encoded text in encoded word: '" + body.substring(startOffset, endOffset) + "'");
            } else if (encoding.equalsIgnoreCase("Q")) {
                str = decodeQ(encodedText, charset);
            } else if (encoding.equalsIgnoreCase("B")) {
                str = decodeB(encodedText, charset);
            } else {
                Log.w("DokoMail", "Warning: Unknown encoding in encoded word '" + body.substring(startOffset, endOffset) + "'");
            }
        } catch (MessagingException e) {
            str = null;
        }
        return str;
    }
}
