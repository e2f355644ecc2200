package com.dravotro.teenmail.mail.internet;

import com.dravotro.teenmail.mail.Message;
import com.dravotro.teenmail.mail.MessagingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Locale;

public class MimeUtility {

    /**
     * Charset names seen in mail that Java does not know, and the charset to decode them with.
     */
    private static final HashMap<String, String> CHARSET_ALIASES = new HashMap<String, String>();
    static {
        CHARSET_ALIASES.put("utf8", "UTF-8");
        CHARSET_ALIASES.put("latin1", "ISO-8859-1");
        CHARSET_ALIASES.put("x-unknown", "ISO-8859-1");
        CHARSET_ALIASES.put("unknown-8bit", "ISO-8859-1");
        CHARSET_ALIASES.put("ansi_x3.4-1968", "US-ASCII");
        CHARSET_ALIASES.put("iso-8859-8-i", "ISO-8859-8");
        CHARSET_ALIASES.put("x-sjis", "Shift_JIS");
        CHARSET_ALIASES.put("ks_c_5601-1987", "EUC-KR");
    }

    /**
     * Reads the whole stream and decodes its bytes with the given charset.
     */
    public static String readToString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), charset);
    }

    /**
     * Maps a MIME charset name (as found in a header or an encoded word of message, which may be
     * null) to the name of a charset Java decodes. No charset means US-ASCII; a language suffix
     * ("utf-8*en", RFC 2231) is dropped.
     *
     * @throws MessagingException when no decodable charset matches the name
     */
    public static String fixupCharset(String charset, Message message) throws MessagingException {
        if (charset == null || "0".equals(charset)) {
            return "US-ASCII";
        }
        String name = charset.trim();
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        int star = name.indexOf('*');
        if (star != -1) {
            name = name.substring(0, star);
        }
        String alias = CHARSET_ALIASES.get(name.toLowerCase(Locale.US));
        if (alias != null) {
            name = alias;
        }
        try {
            if (Charset.isSupported(name)) {
                return Charset.forName(name).name();
            }
        } catch (IllegalCharsetNameException e) {
            throw new MessagingException("Invalid charset name: " + charset, e);
        }
        throw new MessagingException("Unsupported charset: " + charset);
    }
}
