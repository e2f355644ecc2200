package com.dravotro.teenmail.mail.compose.provider;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Names, for JavaMail's TLS connections, the JSSE implementations this platform already has: the
 * TLS SSLContext and the default KeyManagerFactory and TrustManagerFactory. Each entry points at
 * the class of the provider that holds that service, so the same code works on every platform.
 */
public final class JSSEProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public JSSEProvider() {
		super("TeenMailJSSE", 1.0, "JSSE implementations of the platform");
		putImplementation("SSLContext", "TLS");
		putImplementation("KeyManagerFactory", KeyManagerFactory.getDefaultAlgorithm());
		putImplementation("TrustManagerFactory", TrustManagerFactory.getDefaultAlgorithm());
	}

	private void putImplementation(String type, String algorithm) {
		for (Provider provider : Security.getProviders()) {
			Provider.Service service = provider.getService(type, algorithm);
			if (service != null) {
				put(type + "." + algorithm, service.getClassName());
				return;
			}
		}
	}
}
