package com.dravotro.teenmail;

import com.dravotro.teenmail.stub.WebService;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The servers the app talks to, on this machine, started once per JVM: GreenMail for mail
 * (smtp.mail.example:587, imap.mail.example:993 over SSL and :143) and the stand-in web service
 * on port 80 and over https on 443; the host names map to 127.0.0.1 through
 * src/test/resources/hosts. GreenMail runs in a class loader of its own, apart from the app's
 * javax.mail.
 */
public final class TestServers {
	/** The mailbox the tests sign in with. */
	public static final String EMAIL = "ann@mail.example";
	public static final String PASSWORD = "secret";
	public static WebService web;
	private static Object greenMail;

	public static synchronized void start() throws Exception {
		if (web != null) {
			return;
		}
		System.setProperty("mail.imaps.ssl.trust", "*");
		System.setProperty("teenmail.imap.move.host", "imap.mail.example");
		ClassLoader loader = new URLClassLoader(new URL[] {
				jarOf("com.icegreen.greenmail.util.GreenMail"), jarOf("javax.mail.Session"),
				jarOf("javax.activation.DataHandler"), jarOf("org.slf4j.Logger") },
				ClassLoader.getPlatformClassLoader());
		Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		Object setups = Array.newInstance(setup, 3);
		String[][] servers = { { "587", "smtp" }, { "993", "imaps" }, { "143", "imap" } };
		for (int i = 0; i < 3; i++) {
			Array.set(setups, i, setup.getConstructor(int.class, String.class, String.class)
					.newInstance(Integer.parseInt(servers[i][0]), "127.0.0.1", servers[i][1]));
		}
		greenMail = loader.loadClass("com.icegreen.greenmail.util.GreenMail")
				.getConstructor(setups.getClass()).newInstance(setups);
		// The JDK's security providers go first, so GreenMail's IMAPS runs on the JVM's own TLS:
		// those Robolectric puts before them refuse what GreenMail enables.
		Provider[] providers = Security.getProviders();
		for (Provider provider : providers) {
			Security.removeProvider(provider.getName());
		}
		for (boolean jdk : new boolean[] { true, false }) {
			for (Provider provider : providers) {
				ClassLoader from = provider.getClass().getClassLoader();
				if (jdk == (from == null || from == ClassLoader.getPlatformClassLoader())) {
					Security.addProvider(provider);
				}
			}
		}
		// GreenMail's threads take this thread's class loader, and find mail providers through it.
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			greenMail.getClass().getMethod("start").invoke(greenMail);
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
		web = new WebService();
		web.setUserListener((email, password) -> setMailUser(email, password));
		web.start(80);
		web.startSecure(443);
		// The app's https calls trust the stand-in's certificate, as a device trusts the service's.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(WebService.keyStore());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		setMailUser(EMAIL, PASSWORD);
	}

	/** Servers up, and the test mailbox kept as the app's account, as sign-in keeps it. */
	public static Account signedIn(android.content.Context context) throws Exception {
		start();
		Preferences preferences = Preferences.getPreferences(context);
		Account account = preferences.getDefaultAccount();
		return account != null ? account : preferences.newAccount(EMAIL, PASSWORD);
	}

	/** Creates the mailbox, or sets its password; the login is the whole address. */
	public static void setMailUser(String email, String password) {
		try {
			Method set = greenMail.getClass().getMethod("setUser", String.class, String.class, String.class);
			set.invoke(greenMail, email, email, password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens a folder of a mailbox over IMAP, as any mail client would. */
	public static Folder openFolder(String email, String password, String name) throws Exception {
		Properties props = new Properties();
		props.setProperty("mail.imaps.ssl.trust", "*");
		Store store = Session.getInstance(props).getStore("imaps");
		store.connect("imap.mail.example", email, password);
		Folder folder = store.getFolder(name);
		if (!folder.exists()) {
			folder.create(Folder.HOLDS_MESSAGES);
		}
		folder.open(Folder.READ_WRITE);
		return folder;
	}

	/** Puts a message into a mailbox folder. */
	public static void append(String email, String password, String name, Message message) throws Exception {
		Folder folder = openFolder(email, password, name);
		folder.appendMessages(new Message[] { message });
		folder.close(false);
	}

	private static URL jarOf(String className) throws Exception {
		String url = ClassLoader.getSystemResource(className.replace('.', '/') + ".class").toString();
		return new URL(url.substring("jar:".length(), url.indexOf("!/")));
	}
}
