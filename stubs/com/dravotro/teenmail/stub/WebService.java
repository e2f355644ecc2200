// It stands in for the app's web service (user register / forgot / reset / change password, the deco
// shop and its downloads, the theme list and downloads, the help page), answering from its own state.
package com.dravotro.teenmail.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP server for every host the app names (api.decoshop.example, api.mail-help.example,
 * api.shop-host.example): the hosts file maps them to this machine, and the server answers by path
 * alone. Paths are read with runs of slashes made one, since the app sometimes builds "//shop/..".
 *
 * The same paths are served over https too, with the key and certificate of webservice.p12 beside
 * this class. The calls that carry a password or a security answer are taken only as a form POSTed
 * over https.
 *
 * Users live in memory; the shop and themes come from catalogue.json beside this class. Images,
 * zips and apks are built on request.
 */
public class WebService {

	/** Mail domain of the users the service registers: a user "name" has the address name@MAIL_DOMAIN. */
	public static final String MAIL_DOMAIN = "mail.example";

	/** Result codes of the user calls (the app reads "code", 0 meaning success, and shows "message" otherwise). */
	public static final int CODE_OK = 0;
	public static final int CODE_MISSING = 1;
	public static final int CODE_NAME_TAKEN = 2;
	public static final int CODE_UNKNOWN_USER = 3;
	public static final int CODE_WRONG_ANSWER = 4;
	public static final int CODE_UNKNOWN_RESET_KEY = 5;
	public static final int CODE_WRONG_PASSWORD = 6;

	/**
	 * Told when the service creates a user or sets a user's password (register, addUser, reset,
	 * change password), so a mail server can keep the same users.
	 */
	public interface UserListener {
		void userSaved(String email, String password);
	}

	/** The key store beside this class (PKCS12, certificate for api.decoshop.example) and its password. */
	private static final String KEY_STORE = "webservice.p12";
	private static final char[] KEY_STORE_PASSWORD = "teenmail".toCharArray();

	private static final Set<String> FORM_ONLY = Set.of("/user/register", "/user/resetpass", "/user/changepass");

	private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	private static class User {
		final String name;
		String password;
		final String question;
		final String answer;

		User(String name, String password, String question, String answer) {
			this.name = name;
			this.password = password;
			this.question = question;
			this.answer = answer;
		}
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> resetKeys = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Object> catalogue;
	private UserListener userListener;
	private HttpServer server;
	private HttpsServer secureServer;
	private ExecutorService executor;

	@SuppressWarnings("unchecked")
	public WebService() {
		try (InputStream in = WebService.class.getResourceAsStream("catalogue.json")) {
			if (in == null) {
				throw new IllegalStateException("catalogue.json is not beside " + WebService.class.getName());
			}
			catalogue = (Map<String, Object>) plain(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setUserListener(UserListener listener) {
		userListener = listener;
	}

	/** Starts serving on the loopback address at the given port (80 in runs and tests). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web-service");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts serving over https as well, on the loopback address at the given port (443 in runs and tests). */
	public void startSecure(int port) throws IOException {
		try {
			KeyStore keys = keyStore();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, KEY_STORE_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		secureServer.setExecutor(executor);
		secureServer.createContext("/", this::handle);
		secureServer.start();
	}

	/** The service's key store: its key, and the certificate that its clients trust. */
	public static KeyStore keyStore() throws IOException, GeneralSecurityException {
		try (InputStream in = WebService.class.getResourceAsStream(KEY_STORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_STORE_PASSWORD);
			return keys;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			if (secureServer != null) {
				secureServer.stop(0);
				secureServer = null;
			}
			executor.shutdownNow();
			server = null;
		}
	}

	/** The address of the user "name". */
	public static String emailOf(String name) {
		return name + "@" + MAIL_DOMAIN;
	}

	/** Creates the user (or replaces one of that name) and tells the listener. */
	public void addUser(String name, String password, String question, String answer) {
		synchronized (this) {
			users.put(name, new User(name, password, question, answer));
		}
		saved(name, password);
	}

	/** The user's current password, null if there is no such user. */
	public synchronized String passwordOf(String name) {
		User user = users.get(userName(name));
		return user != null ? user.password : null;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// The request target as sent: java.net.URI would read "//shop/category" as a host.
			String target = exchange.getRequestURI().toString();
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			Map<String, String> query = parseQuery(q < 0 ? null : target.substring(q + 1));
			boolean form = exchange instanceof HttpsExchange && "POST".equals(exchange.getRequestMethod());
			if (form) {
				query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (FORM_ONLY.contains(path)) {
				send(exchange, 403, "text/plain; charset=utf-8", "POST this form over https".getBytes(StandardCharsets.UTF_8));
				return;
			}
			switch (path) {
			case "/user/register":
				sendJson(exchange, register(query));
				break;
			case "/user/forgotpass":
				sendJson(exchange, forgotPassword(query));
				break;
			case "/user/resetpass":
				sendJson(exchange, resetPassword(query));
				break;
			case "/user/changepass":
				sendJson(exchange, changePassword(query));
				break;
			case "/shop/category":
				sendJson(exchange, categories());
				break;
			case "/shop/package":
				sendJson(exchange, query.containsKey("cat") ? packagesOf(query.get("cat")) : shopFront());
				break;
			case "/shop/image":
				sendJson(exchange, previewImages(query.get("package"), exchange));
				break;
			case "/shop/thumb":
			case "/shop/download":
				shopFile(exchange, query.get("key"), query.get("type"), query.get("name"));
				break;
			case "/theme/list":
				sendJson(exchange, themes());
				break;
			case "/theme/thumb":
				send(exchange, 200, "image/png", Pictures.png("theme/" + query.get("key"), 72, 72));
				break;
			case "/theme/download":
				themeFile(exchange, query.get("key"), query.get("type"));
				break;
			case "/help":
				send(exchange, 200, "text/html; charset=utf-8",
						helpPage(query.get("lang"), query.get("device")).getBytes(StandardCharsets.UTF_8));
				break;
			default:
				notFound(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void sendJson(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", JSONObject.wrap(body).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---------------------------------------------------------------- users

	/** A name given with the service's own domain is the same user as the bare name. */
	private static String userName(String name) {
		String suffix = "@" + MAIL_DOMAIN;
		return name != null && name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
	}

	private static Map<String, Object> answer(int code, String message) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("code", code);
		result.put("message", message);
		return result;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** user/register, form username&password&secret_question&secret_answer&device&gender */
	private Map<String, Object> register(Map<String, String> query) {
		String name = userName(query.get("username"));
		String password = query.get("password");
		String question = query.get("secret_question");
		String secretAnswer = query.get("secret_answer");
		if (empty(name) || empty(password) || empty(question) || empty(secretAnswer)) {
			return answer(CODE_MISSING, "Please fill in the user name, password, security question and answer.");
		}
		synchronized (this) {
			if (users.containsKey(name)) {
				return answer(CODE_NAME_TAKEN, "The user name " + name + " is already taken.");
			}
			users.put(name, new User(name, password, question, secretAnswer));
		}
		saved(name, password);
		Map<String, Object> result = answer(CODE_OK, "Your account " + emailOf(name) + " has been created.");
		result.put("email", emailOf(name));
		return result;
	}

	/** user/forgotpass?username: the user's security question and a key for resetpass. */
	private synchronized Map<String, Object> forgotPassword(Map<String, String> query) {
		User user = users.get(userName(query.get("username")));
		if (user == null) {
			return answer(CODE_UNKNOWN_USER, "There is no user of that name.");
		}
		String key = newResetKey();
		resetKeys.put(key, user.name);
		Map<String, Object> result = answer(CODE_OK, "Answer the security question.");
		result.put("secrect_question", user.question);
		result.put("resetkey", key);
		return result;
	}

	/** user/resetpass, form resetkey&secret_answer: with the right answer, a new password. */
	private Map<String, Object> resetPassword(Map<String, String> query) {
		String newPassword;
		String name;
		synchronized (this) {
			String key = query.get("resetkey");
			name = key != null ? resetKeys.get(key) : null;
			User user = name != null ? users.get(name) : null;
			if (user == null) {
				return answer(CODE_UNKNOWN_RESET_KEY, "This password reset has expired. Please start again.");
			}
			if (!user.answer.equals(query.get("secret_answer"))) {
				return answer(CODE_WRONG_ANSWER, "The answer to the security question is not right.");
			}
			resetKeys.remove(key);
			newPassword = newPassword();
			user.password = newPassword;
		}
		saved(name, newPassword);
		Map<String, Object> result = answer(CODE_OK, "Your password has been reset.");
		result.put("newpass", newPassword);
		return result;
	}

	/** user/changepass, form username&oldpass&newpass */
	private Map<String, Object> changePassword(Map<String, String> query) {
		String name = userName(query.get("username"));
		String newPassword = query.get("newpass");
		synchronized (this) {
			User user = users.get(name);
			if (user == null) {
				return answer(CODE_UNKNOWN_USER, "There is no user of that name.");
			}
			if (!user.password.equals(query.get("oldpass"))) {
				return answer(CODE_WRONG_PASSWORD, "The old password is not right.");
			}
			if (empty(newPassword)) {
				return answer(CODE_MISSING, "Please give the new password.");
			}
			user.password = newPassword;
		}
		saved(name, newPassword);
		return answer(CODE_OK, "Your password has been changed.");
	}

	private void saved(String name, String password) {
		UserListener listener = userListener;
		if (listener != null) {
			listener.userSaved(emailOf(name), password);
		}
	}

	private String newResetKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	private String newPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- shop

	/** The catalogue file's objects as maps and its arrays as lists. */
	private static Object plain(Object json) throws JSONException {
		if (json instanceof JSONObject) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, plain(((JSONObject) json).get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				list.add(plain(((JSONArray) json).get(i)));
			}
			return list;
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) catalogue.get(name);
	}

	private static String text(Map<String, Object> item, String name) {
		Object value = item.get(name);
		return value != null ? value.toString() : null;
	}

	private Map<String, Object> find(String list, String field, String value) {
		for (Map<String, Object> item : list(list)) {
			if (text(item, field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** shop/category: [{id, title, downloadkey}] */
	private List<Object> categories() {
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> c : list("categories")) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", text(c, "id"));
			item.put("title", text(c, "title"));
			item.put("downloadkey", text(c, "downloadkey"));
			result.add(item);
		}
		return result;
	}

	/** A package as the shop lists it: {id, price, title, downloadkey, category_id}, all strings. */
	private static Map<String, Object> packageItem(Map<String, Object> p) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", text(p, "id"));
		item.put("price", text(p, "price"));
		item.put("title", text(p, "title"));
		item.put("downloadkey", text(p, "downloadkey"));
		item.put("category_id", text(p, "category_id"));
		return item;
	}

	/** shop/package?cat=N: the packages of category N. */
	private List<Object> packagesOf(String categoryId) {
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> p : list("packages")) {
			if (text(p, "category_id").equals(categoryId)) {
				result.add(packageItem(p));
			}
		}
		return result;
	}

	/**
	 * shop/package: {"special": [{id (the package's id), special_id, category_id, title,
	 * downloadkey (the package's key)}], "package": [every package]}
	 */
	private Map<String, Object> shopFront() {
		List<Object> specials = new ArrayList<Object>();
		for (Map<String, Object> s : list("specials")) {
			Map<String, Object> p = find("packages", "id", text(s, "package_id"));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", text(p, "id"));
			item.put("special_id", text(s, "special_id"));
			item.put("category_id", text(p, "category_id"));
			item.put("title", text(s, "title"));
			item.put("downloadkey", text(p, "downloadkey"));
			specials.add(item);
		}
		List<Object> packages = new ArrayList<Object>();
		for (Map<String, Object> p : list("packages")) {
			packages.add(packageItem(p));
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("special", specials);
		result.put("package", packages);
		return result;
	}

	private static List<String> imageNames(Map<String, Object> p) {
		int count = ((Number) p.get("images")).intValue();
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			names.add(String.format(Locale.US, "%02d.gif", i));
		}
		return names;
	}

	private static int size(Map<String, Object> category, String name) {
		return ((Number) category.get(name)).intValue();
	}

	/**
	 * shop/image?package=N: [{filename, width}], filename being the full address of the preview
	 * GIF on this service (the same images the package's zip holds).
	 */
	private List<Object> previewImages(String packageId, HttpExchange exchange) {
		List<Object> result = new ArrayList<Object>();
		Map<String, Object> p = packageId != null ? find("packages", "id", packageId) : null;
		if (p == null) {
			return result;
		}
		Map<String, Object> category = find("categories", "id", text(p, "category_id"));
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "localhost:" + getPort();
		}
		String key = URLEncoder.encode(text(p, "downloadkey"), StandardCharsets.UTF_8);
		for (String name : imageNames(p)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("filename", "http://" + host + "/shop/download?key=" + key + "&type=image&name=" + name);
			item.put("width", size(category, "width"));
			result.add(item);
		}
		return result;
	}

	/**
	 * shop/thumb and shop/download ?key=K&type=T. PNGs drawn in the colour of type and key:
	 * category (key a category id), special (key a special id), shop (a package's thumbnail),
	 * thumb1, thumb2. type=zip: the package's zip; type=image&name=NN.gif: one of its GIFs.
	 */
	private void shopFile(HttpExchange exchange, String key, String type, String name) throws IOException {
		if (key == null || type == null) {
			notFound(exchange);
			return;
		}
		switch (type) {
		case "category":
		case "special":
			send(exchange, 200, "image/png", Pictures.png(type + "/" + key, 144, 72));
			return;
		case "shop":
			send(exchange, 200, "image/png", Pictures.png(type + "/" + key, 96, 96));
			return;
		case "thumb1":
		case "thumb2":
			send(exchange, 200, "image/png", Pictures.png(type + "/" + key, 64, 64));
			return;
		default:
			break;
		}
		Map<String, Object> p = find("packages", "downloadkey", key);
		if (p == null) {
			notFound(exchange);
			return;
		}
		Map<String, Object> category = find("categories", "id", text(p, "category_id"));
		List<String> names = imageNames(p);
		int width = size(category, "width");
		int height = size(category, "height");
		if ("zip".equals(type)) {
			send(exchange, 200, "application/zip", Pictures.decoZip(key, names, width, height));
		} else if ("image".equals(type) && names.contains(name)) {
			send(exchange, 200, "image/gif", Pictures.gif(key + "/" + name, width, height, names.indexOf(name) + 1));
		} else {
			notFound(exchange);
		}
	}

	// ---------------------------------------------------------------- themes

	/** theme/list: [{themename, themekey, filesize}], filesize the apk's size as text. */
	private List<Object> themes() throws IOException {
		List<Object> result = new ArrayList<Object>();
		for (Map<String, Object> t : list("themes")) {
			int bytes = Pictures.themeApk(text(t, "themekey"), text(t, "themename")).length;
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("themename", text(t, "themename"));
			item.put("themekey", text(t, "themekey"));
			item.put("filesize", String.format(Locale.US, "%.1f KB", bytes / 1024.0));
			result.add(item);
		}
		return result;
	}

	/** theme/download?key=K&type=apk: the theme's apk, with its Content-Length. */
	private void themeFile(HttpExchange exchange, String key, String type) throws IOException {
		Map<String, Object> t = key != null ? find("themes", "themekey", key) : null;
		if (t == null || !"apk".equals(type)) {
			notFound(exchange);
			return;
		}
		send(exchange, 200, "application/vnd.android.package-archive",
				Pictures.themeApk(key, text(t, "themename")));
	}

	// ---------------------------------------------------------------- help

	/** help?lang=xx&device=d: the help page in Vietnamese for "vi", in English otherwise. */
	private static String helpPage(String lang, String device) {
		boolean vi = "vi".equals(lang);
		String support = "support@" + MAIL_DOMAIN;
		String title = vi ? "Trợ giúp TeenMail" : "TeenMail help";
		if ("android".equals(device)) {
			title += vi ? " cho Android" : " for Android";
		}
		String[][] sections = vi ? new String[][] {
				{ "Đăng nhập", "Nhập địa chỉ email và mật khẩu, rồi chạm Đăng nhập." },
				{ "Tài khoản mới", "Chạm Đăng ký, chọn tên người dùng và mật khẩu, chọn câu hỏi bảo mật và nhập câu trả lời. "
						+ "Địa chỉ của bạn sẽ là tên@" + MAIL_DOMAIN + "." },
				{ "Quên mật khẩu", "Chạm Quên mật khẩu, nhập tên người dùng và trả lời câu hỏi bảo mật để nhận mật khẩu mới. "
						+ "Bạn có thể đổi nó trong Cài đặt &gt; Đổi mật khẩu." },
				{ "Cửa hàng trang trí", "Mở Cửa hàng trang trí từ menu, chọn một danh mục và một gói, rồi chạm Mua. "
						+ "Hình trang trí đã tải có trong màn hình soạn thư." } }
				: new String[][] {
				{ "Signing in", "Enter your e-mail address and password, then tap Login." },
				{ "New account", "Tap Register, choose a user name and a password, pick a security question and give its answer. "
						+ "Your address will be name@" + MAIL_DOMAIN + "." },
				{ "Forgotten password", "Tap Forgot password, enter your user name and answer your security question to get a new password. "
						+ "You can change it in Settings &gt; Change password." },
				{ "Deco shop", "Open the Deco shop from the menu, choose a category and a package, then tap Purchase. "
						+ "Downloaded decos are ready in the compose screen." } };
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html lang=\"").append(vi ? "vi" : "en").append("\">\n<head>\n")
				.append("<meta charset=\"utf-8\">\n")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
				.append("<title>").append(title).append("</title>\n</head>\n<body>\n")
				.append("<h1>").append(title).append("</h1>\n");
		for (String[] section : sections) {
			html.append("<h2>").append(section[0]).append("</h2>\n<p>").append(section[1]).append("</p>\n");
		}
		html.append("<h2>").append(vi ? "Liên hệ" : "Contact").append("</h2>\n<p>")
				.append(vi ? "Vẫn cần giúp đỡ? Hãy viết thư cho " : "Still need help? Write to ")
				.append("<a href=\"mailto:").append(support).append("?subject=")
				.append(vi ? "Tro%20giup" : "Help").append("\">").append(support).append("</a>.</p>\n")
				.append("</body>\n</html>\n");
		return html.toString();
	}
}
