package com.dravotro.teenmail;

import com.dravotro.teenmail.stub.WebService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The servers the app talks to, on this machine, started once per JVM: GreenMail for mail
 * (smtp.mail.example:587, imap.mail.example:993 over SSL and :143) and the stand-in web service
 * on port 80. The host names map to 127.0.0.1 through src/test/resources/hosts.
 */
public final class TestServers {
	public static GreenMail mail;
	public static WebService web;

	public static synchronized void start() {
		if (mail != null) {
			return;
		}
		System.setProperty("mail.imaps.ssl.trust", "*");
		System.setProperty("mail.smtp.ssl.trust", "*");
		System.setProperty("teenmail.imap.move.host", "imap.mail.example");
		mail = new GreenMail(new ServerSetup[] {
				new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
				new ServerSetup(143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		mail.start();
		web = new WebService();
		web.setUserListener((email, password) -> mail.setUser(email, email, password));
		try {
			web.start(80);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
