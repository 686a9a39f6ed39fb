/*
 * Stand-in for the app's own HTTP backend: the server behind background/BackendClient (its /api endpoints) and the web
 * pages the app opens (Info's /mobile-access with its redirects /rates, /feedback, /terms-of-use, and the web top-up
 * page /topup). That server can't be had, so this is a small working replacement written from BackendClient, keeping
 * all its state in memory. It binds 127.0.0.1 on a free port and answers in BackendClient's format: HTTP 200,
 * text/plain, one key=value per line. The signature parameter "sig" is not checked (its salt stays hidden).
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in. {@link #start()} gives a running instance; {@link #backendSetting()} is the value for the
 * app's backend preference (scheme:host:port, read by support/AppPrefs.getBackend); {@link #stop()} ends it.
 * <p>
 * What it keeps: accounts (name, password, auth tokens, referral id, e-mail, verified number, invited/migrated/
 * newsletter flags, balance in cents, bills, packs, user messages, push token, issued in-app nonces), pending number
 * and e-mail verifications with the codes "sent" for them, a rate table (prefix → price per minute and per text,
 * also the source of /api/prefix), call-through access numbers per country, prepaid cards, the in-app catalogue and
 * credited orders, news, polls and their answers, account menu items, chat messages between accounts (addressed by
 * verified number) and the calls requested.
 * <p>
 * Rules it applies: login checks the password register stored; an unknown or expired token gets
 * status=ERR, authenticated=0; calls and verification-by-call need a verified number, a destination in the rate
 * table and credit (or pack minutes); a call's price is the rate of the longest matching prefix (callback adds the
 * leg to the user's own number); a dry run's quote is honoured when its time comes back as pricetimestamp; prepaid
 * cards work once; an in-app purchase is credited once per order and only with a valid store signature
 * ({@link #signPurchase}) and a nonce issued to the same account; a referral code is another account's refid; a
 * number without "+" or "00" is national in the request's country.
 * <p>
 * Accessors for tests (state a real user would get by other means, e.g. the text message with the code):
 * {@link #registerUser}, {@link #login}, {@link #expireSessions}, {@link #smsText},
 * {@link #callCode}, {@link #emailCode}, {@link #setVerifiedNumber}, {@link #setEmail}, {@link #setInvited},
 * {@link #account}, {@link #balanceCents}, {@link #credit}, {@link #addPrepaidCard}, {@link #addPack},
 * {@link #addNews}, {@link #addPoll}, {@link #pollAnswer}, {@link #addUserMessage},
 * {@link #addMenuItem}, {@link #setRate}, {@link #deliverMessage}, {@link #messages}, {@link #calls},
 * {@link #lostPasswordRequests}, {@link #signPurchase}, {@link #reset}.
 * Accessors take the user name as registered.
 */
public final class BackendStub {

	private static final String CURRENCY = "EUR";
	/** the number the callback leg rings from ("cbsrc") */
	public static final String CALLBACK_SOURCE = "+4930555200";
	private static final byte[] STORE_KEY = "stand-in store signing key".getBytes(StandardCharsets.UTF_8);
	private static final int MESSAGES_PER_FETCH = 20;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Random random = new Random();

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final List<Rate> rates = new ArrayList<>();
	private final Map<String, String> accessNumbers = new LinkedHashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, String> callCodes = new HashMap<>();
	private final Map<String, String> emailCodes = new HashMap<>();
	private final Map<String, Double> quotes = new HashMap<>();
	private final Map<String, Long> cards = new HashMap<>();
	private final Set<String> usedCards = new HashSet<>();
	private final Map<String, Long> products = new LinkedHashMap<>();
	private final Set<String> creditedOrders = new HashSet<>();
	private final TreeMap<Integer, String> news = new TreeMap<>();
	private final Map<String, String[]> polls = new LinkedHashMap<>();
	private final Map<String, Integer> pollAnswers = new HashMap<>();
	private final List<String[]> menuItems = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private final List<String> lostPass = new ArrayList<>();
	private long nextMessageId;
	private int nextRefId;

	/** one account as the server keeps it */
	public static final class Account {
		public final String name;
		final String pass;
		public final String refId;
		public String email = "";
		public boolean emailVerified;
		/** verified number, digits without "+"; "" while unverified */
		public String number = "";
		public boolean invited;
		public boolean migrated;
		public boolean newsletter;
		boolean bonusPaid;
		public long balance;
		public String pushToken;
		/** bills: name, time, minutes, amount */
		public final List<String[]> bills = new ArrayList<>();
		public final List<Pack> packs = new ArrayList<>();
		/** user messages: title, text, read ("0"/"1") */
		final List<String[]> userMessages = new ArrayList<>();
		final Set<Long> nonces = new HashSet<>();
		String pendingNumber;
		String pendingCode;
		String pendingKind;
		String pendingEmail;

		Account(String name, String pass, String refId) {
			this.name = name;
			this.pass = pass;
			this.refId = refId;
		}
	}

	/** a pack of minutes (kind TEL), texts (SMS) or units (UNITS) valid to a date (yyyy-MM-dd) */
	public static final class Pack {
		public final String name;
		public final String kind;
		public final int total;
		public int left;
		public final String validTo;

		Pack(String name, String kind, int total, String validTo) {
			this.name = name;
			this.kind = kind;
			this.total = total;
			this.left = total;
			this.validTo = validTo;
		}

		boolean valid() {
			return left > 0 && validTo.compareTo(LocalDate.now().toString()) >= 0;
		}
	}

	private static final class Rate {
		final String prefix;
		final String iso;
		final String name;
		final double perMinute;
		final double perText;

		Rate(String prefix, String iso, String name, double perMinute, double perText) {
			this.prefix = prefix;
			this.iso = iso;
			this.name = name;
			this.perMinute = perMinute;
			this.perText = perText;
		}
	}

	private static final class Msg {
		final long id;
		final Account from;
		final String fromNumber;
		final String to;
		final Account toAccount;
		final String text;
		final long time;
		boolean read;
		boolean deletedBySender;
		boolean deletedByRecipient;

		Msg(long id, Account from, String fromNumber, String to, Account toAccount, String text) {
			this.id = id;
			this.from = from;
			this.fromNumber = fromNumber;
			this.to = to;
			this.toAccount = toAccount;
			this.text = text;
			this.time = System.currentTimeMillis() / 1000;
		}
	}

	//-------------------------------------------------------------
	// Start & stop
	//-------------------------------------------------------------

	private BackendStub() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a stand-in on 127.0.0.1 and a free port. Its threads are daemons, so it never holds the JVM. */
	public static BackendStub start() {
		try {
			final BackendStub stub = new BackendStub();
			// the dispatcher thread takes its daemon flag from the thread that starts the server
			Thread starter = new Thread(stub.server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			return stub;
		} catch (IOException | InterruptedException ex) {
			throw new IllegalStateException("backend stand-in did not start", ex);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** the app's backend setting, scheme:host:port (support/AppPrefs.getBackend) */
	public String backendSetting() {
		return "http:127.0.0.1:" + getPort();
	}

	/** base URL of the web pages, e.g. for a test that checks what a WebView was told to load */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Forgets every account, message, card, news item etc. and restores the default rate table and catalogue. */
	public synchronized void reset() {
		for (Map<?, ?> m : List.of(accounts, tokens, accessNumbers, sms, callCodes, emailCodes, quotes, cards, products,
				news, polls, pollAnswers)) {
			m.clear();
		}
		for (java.util.Collection<?> c : List.of(rates, usedCards, creditedOrders, menuItems, messages, calls, lostPass)) {
			c.clear();
		}
		nextMessageId = 1000;
		nextRefId = 10001;
		setRate("1", "us", "USA/Canada", 1.0, 5.0);
		setRate("33", "fr", "France", 1.5, 9.0);
		setRate("41", "ch", "Switzerland", 2.0, 9.0);
		setRate("43", "at", "Austria", 1.5, 9.0);
		setRate("44", "gb", "United Kingdom", 1.2, 8.0);
		setRate("49", "de", "Germany", 1.0, 9.0);
		setRate("4915", "de", "Germany mobile", 5.9, 9.0);
		setRate("4916", "de", "Germany mobile", 5.9, 9.0);
		setRate("4917", "de", "Germany mobile", 5.9, 9.0);
		accessNumbers.put("de", "4930555100");
		accessNumbers.put("at", "431555100");
		products.put("credit_5", 500L);
		products.put("credit_10", 1000L);
		products.put("credit_20", 2000L);
	}

	//-------------------------------------------------------------
	// HTTP
	//-------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/api/")) {
				Map<String, String> out = api(path.substring(5), p);
				if (out == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "unknown endpoint " + path);
					return;
				}
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : out.entrySet()) {
					body.append(e.getKey()).append('=').append(String.valueOf(e.getValue()).replace("\r", "").replace("\n", "\\n")).append('\n');
				}
				send(ex, 200, "text/plain; charset=UTF-8", body.toString());
			} else {
				web(ex, path, p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", "stand-in failure: " + e);
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}

	//-------------------------------------------------------------
	// API (/api/...)
	//-------------------------------------------------------------

	/** Answers one API call; null for an unknown endpoint. */
	private synchronized Map<String, String> api(String endpoint, Map<String, String> p) {
		Map<String, String> out = new LinkedHashMap<>();
		Account a;
		switch (endpoint) {
			case "time":
				out.put("time", Long.toString(now()));
				return out;
			case "prefix":
				out.put("prefix", prefixTable("", 0));
				return out;
			case "register": {
				String user = p.getOrDefault("user", "").trim();
				String pass = p.getOrDefault("pass", "");
				if (user.isEmpty() || pass.isEmpty()) {
					return err(out, "Please enter a user name and a password.");
				}
				if (accounts.containsKey(key(user))) {
					return err(out, "The user name " + user + " is already taken.");
				}
				Account created = new Account(user, pass, "CC" + nextRefId++);
				accounts.put(key(user), created);
				ok(out, null).put("auth", newToken(created));
				return out;
			}
			case "login": {
				Account found = accounts.get(key(p.getOrDefault("user", "").trim()));
				if (found == null || !found.pass.equals(p.getOrDefault("pass", ""))) {
					return err(out, "Wrong user name or password.");
				}
				ok(out, null).put("auth", newToken(found));
				out.put("invited", bit(found.invited));
				out.put("numberVerified", bit(!found.number.isEmpty()));
				return out;
			}
			case "lostpass": {
				String user = p.getOrDefault("user", "").trim();
				for (Account acc : accounts.values()) {
					if (key(acc.name).equals(key(user)) || (!acc.email.isEmpty() && key(acc.email).equals(key(user)))) {
						lostPass.add(acc.name);
						return ok(out, "Instructions to reset your password are on their way.");
					}
				}
				return err(out, "No account is known for " + user + ".");
			}
			default:
				break;
		}
		if (endpoint.equals("news")) {
			int lastRead = toInt(p.get("newsid"), -1);
			Map.Entry<Integer, String> latest = news.lastEntry();
			if (latest != null && latest.getKey() > lastRead) {
				out.put("newsid", Integer.toString(latest.getKey()));
				out.put("news", latest.getValue());
			}
			return out;
		}
		if (!KNOWN.contains(endpoint)) {
			return null;
		}
		if ((a = tokens.get(p.getOrDefault("auth", ""))) == null) {
			out.put("status", "ERR");
			out.put("authenticated", "0");
			out.put("msg", "Your session has expired. Please log in again.");
			return out;
		}
		switch (endpoint) {
			case "post-registration-message":
				ok(out, null).put("text", "Welcome, " + a.name + "! Verify your number to start calling.");
				return out;
			case "referral":
				return referral(a, p.getOrDefault("refid", "").trim(), out);
			case "check-verification-status":
				ok(out, null);
				out.put("emailVerified", bit(a.emailVerified));
				out.put("numberVerified", bit(!a.number.isEmpty()));
				out.put("email", a.email);
				out.put("number", a.number.isEmpty() ? "" : "+" + a.number);
				return out;
			case "verify-number":
				return verifyNumber(a, "+" + number(p, "number"), "sms", out);
			case "verify-number-call":
				return verifyNumber(a, "+" + number(p, "number"), p.getOrDefault("mode", ""), out);
			case "check-number-verification-code":
				return checkCode(a, p.get("verificationCode"), false, out);
			case "check-number-call-verification-code":
				return checkCode(a, p.get("verificationCode"), true, out);
			case "check-alt-num-verification-method": {
				Rate rate = rateFor(number(p, "number"));
				ok(out, null).put("method", rate == null ? "sms" : accessNumbers.containsKey(rate.iso) ? "ct" : "cb");
				return out;
			}
			case "verify-email":
				return verifyEmail(a, p.getOrDefault("email", "").trim(), out);
			case "uinfo":
				return userInfo(a, out);
			case "statement":
				ok(out, null);
				for (int i = 0; i < a.bills.size(); i++) {
					String[] bill = a.bills.get(i);
					out.put("bill" + i + ".name", bill[0]);
					out.put("bill" + i + ".time", bill[1]);
					out.put("bill" + i + ".min", bill[2]);
					out.put("bill" + i + ".amount", bill[3]);
				}
				for (int i = 0; i < a.packs.size(); i++) {
					Pack pack = a.packs.get(i);
					out.put("pack" + i + ".name", pack.name);
					out.put("pack" + i + ".time", pack.validTo);
					out.put("pack" + i + ".valid", bit(pack.valid()));
					out.put("pack" + i + ".minTotal", Integer.toString(pack.total));
					out.put("pack" + i + ".minLeft", Integer.toString(pack.left));
				}
				return out;
			case "getusermessages":
				ok(out, null);
				for (int i = 0; i < a.userMessages.size(); i++) {
					String[] m = a.userMessages.get(i);
					out.put("title" + i, m[0]);
					out.put("text" + i, m[1]);
					m[2] = "1";
				}
				return out;
			case "recommend":
				ok(out, null);
				out.put("refid", a.refId);
				out.put("codetext", "Your referral code is " + a.refId + ".");
				out.put("introtext", "Invite friends: you get " + money(100) + " for each friend who enters your code.");
				out.put("smstext", "Call cheaply with me! Enter my code " + a.refId + " after registering.");
				out.put("mailsubject", "Call cheaply with me");
				out.put("mailbody", "Register and enter my code " + a.refId + ".");
				return out;
			case "call":
				return call(a, p, out);
			case "answerpoll": {
				String[] poll = polls.get(p.getOrDefault("key", ""));
				int option = toInt(p.get("option"), 0);
				if (poll == null) {
					return err(out, "This poll is closed.");
				}
				if (option < 1 || option >= poll.length) {
					return err(out, "Please choose one of the answers.");
				}
				pollAnswers.put(a.name + "|" + poll[0], option);
				return ok(out, "Thank you for your answer.");
			}
			case "google-inapp-products": {
				StringBuilder list = new StringBuilder();
				for (Map.Entry<String, Long> e : products.entrySet()) {
					list.append(list.length() == 0 ? "" : ";").append(e.getKey()).append('|').append(money(e.getValue()));
				}
				ok(out, null).put("products", list.toString());
				return out;
			}
			case "google-inapp-nonce": {
				long nonce = random.nextLong() & Long.MAX_VALUE;
				a.nonces.add(nonce);
				ok(out, null).put("nonce", Long.toString(nonce));
				return out;
			}
			case "google-inapp-purchase":
				return purchase(a, p.getOrDefault("data", ""), p.getOrDefault("signature", ""), out);
			case "set-teleson-migration-flag":
				a.migrated = true;
				return ok(out, null);
			case "topupcard":
				return topUp(a, p.getOrDefault("topupcode", ""), out);
			case "set-newsletter-status":
				if (!a.emailVerified || a.number.isEmpty()) {
					return err(out, "Please verify your e-mail address and your number first.");
				}
				a.newsletter = "1".equals(p.get("newsletter"));
				if (a.newsletter && !a.bonusPaid) {
					a.bonusPaid = true;
					credit(a, 100, "Newsletter bonus");
				}
				return ok(out, a.newsletter ? "You are subscribed to the newsletter." : "You are unsubscribed from the newsletter.");
			case "pushtoken":
				a.pushToken = p.get("pushtoken");
				return ok(out, null);
			case "getmessages":
				return fetchMessages(a, toLong(p.get("msgid"), 0), out);
			case "sendmessage":
				return sendMessage(a, p, out);
			case "ackmessages": {
				Msg m = message(toLong(p.get("msgid0"), -1));
				if (m == null || m.toAccount != a) {
					return err(out, "Unknown message.");
				}
				m.read = true;
				return ok(out, null);
			}
			case "deletemessage": {
				Msg m = message(toLong(p.get("msgid"), -1));
				if (m == null || (m.from != a && m.toAccount != a)) {
					return err(out, "Unknown message.");
				}
				deleteFor(a, m);
				return ok(out, null);
			}
			case "deletemessages": {
				String partner = number(p, "num");
				int count = 0;
				for (Msg m : messages) {
					if ((m.from == a && m.to.equals(partner)) || (m.toAccount == a && m.fromNumber.equals(partner))) {
						deleteFor(a, m);
						count++;
					}
				}
				return ok(out, count + " messages deleted.");
			}
			case "query-text-costs": {
				String to = number(p, "num");
				Rate rate = rateFor(to);
				boolean internal = byNumber(to) != null;
				if (!internal && rate == null) {
					return err(out, "Text messages to +" + to + " are not supported.");
				}
				double perText = internal ? 0 : rate.perText;
				ok(out, null).put("internal", bit(internal));
				out.put("priceStringSMS", price(perText));
				out.put("priceStringSMSx2", price(perText * 2));
				out.put("priceStringSMSx3", price(perText * 3));
				out.put("priceStringInt", price(0));
				return out;
			}
			default:
				return null;
		}
	}

	private static final Set<String> KNOWN = Set.of("post-registration-message", "referral", "check-verification-status",
			"verify-number", "verify-number-call", "check-number-verification-code", "check-number-call-verification-code",
			"check-alt-num-verification-method", "verify-email", "uinfo", "statement", "getusermessages", "recommend", "call",
			"answerpoll", "google-inapp-products", "google-inapp-nonce", "google-inapp-purchase", "set-teleson-migration-flag",
			"topupcard", "set-newsletter-status", "pushtoken", "getmessages", "sendmessage", "ackmessages", "deletemessage",
			"deletemessages", "query-text-costs");

	private Map<String, String> referral(Account a, String code, Map<String, String> out) {
		Account referrer = null;
		for (Account acc : accounts.values()) {
			if (acc.refId.equalsIgnoreCase(code)) {
				referrer = acc;
			}
		}
		if (referrer == null) {
			return err(out, "The code " + code + " is not known.");
		}
		if (referrer == a) {
			return err(out, "You cannot enter your own code.");
		}
		if (a.invited) {
			return err(out, "You have already entered a code.");
		}
		a.invited = true;
		credit(referrer, 100, "Referral bonus (" + a.name + ")");
		return ok(out, "Thank you! " + referrer.name + " gets a bonus.");
	}

	/** Issues a code for the number: by text message ("sms"), by the call the user makes ("ct") or gets ("cb"). */
	private Map<String, String> verifyNumber(Account a, String number, String kind, Map<String, String> out) {
		if (!number.matches("\\+[0-9]{6,15}")) {
			return err(out, "Please enter the number in international format, e.g. +4917012345678.");
		}
		String d = digits(number);
		Account owner = byNumber(d);
		if (owner != null && owner != a) {
			return err(out, "The number +" + d + " belongs to another account.");
		}
		Rate rate = rateFor(d);
		String code = String.format("%06d", random.nextInt(1000000));
		if (kind.equals("sms")) {
			sms.put(d, "Your verification code: ccCode://" + code);
			ok(out, "A text message with your code was sent to +" + d + ".");
		} else if (kind.equals("ct") && rate != null && accessNumbers.containsKey(rate.iso)) {
			callCodes.put(d, code);
			ok(out, null).put("num", accessNumbers.get(rate.iso));
		} else if (kind.equals("cb") && rate != null) {
			callCodes.put(d, code);
			calls.add(a.name + " verification-callback +" + d);
			ok(out, "We are calling +" + d + " now.");
		} else {
			return err(out, "Verification by call is not available for +" + d + ".");
		}
		a.pendingNumber = d;
		a.pendingCode = code;
		a.pendingKind = kind.equals("sms") ? "sms" : "call";
		return out;
	}

	private Map<String, String> checkCode(Account a, String code, boolean byCall, Map<String, String> out) {
		if (a.pendingCode == null || code == null || !a.pendingCode.equals(code.trim())
				|| !a.pendingKind.equals(byCall ? "call" : "sms")) {
			return err(out, "The code is not correct.");
		}
		a.number = a.pendingNumber;
		a.pendingCode = null;
		return ok(out, "Your number +" + a.number + " is verified.");
	}

	/** An address starts the e-mail verification (a code is mailed); the mailed code completes it. */
	private Map<String, String> verifyEmail(Account a, String value, Map<String, String> out) {
		if (value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			a.email = value;
			a.emailVerified = false;
			a.pendingEmail = value;
			emailCodes.put(key(value), String.format("%06d", random.nextInt(1000000)));
			return ok(out, "We sent a confirmation code to " + value + ".");
		}
		if (a.pendingEmail != null && value.equals(emailCodes.get(key(a.pendingEmail)))) {
			a.emailVerified = true;
			a.pendingEmail = null;
			return ok(out, "Your e-mail address is confirmed.");
		}
		return err(out, "Please enter your e-mail address or the code we sent to it.");
	}

	private Map<String, String> userInfo(Account a, Map<String, String> out) {
		ok(out, null);
		out.put("amountString", money(a.balance));
		out.put("refid", a.refId);
		out.put("verifiedNumber", a.number);
		out.put("emailVerified", bit(a.emailVerified));
		out.put("numberVerified", bit(!a.number.isEmpty()));
		out.put("migratedTeleson", bit(a.migrated));
		out.put("canEditUser", bit(!a.number.isEmpty()));
		out.put("email", a.email);
		int unread = 0;
		for (String[] m : a.userMessages) {
			unread += m[2].equals("0") ? 1 : 0;
		}
		out.put("newUserMsgCount", Integer.toString(unread));
		out.put("packTel", Integer.toString(packLeft(a, "TEL")));
		out.put("packSMS", Integer.toString(packLeft(a, "SMS")));
		out.put("packUnits", Integer.toString(packLeft(a, "UNITS")));
		out.put("newsletter", bit(a.newsletter));
		out.put("newsletterBonus", a.bonusPaid ? "" : money(100));
		for (int i = 0; i < menuItems.size(); i++) {
			out.put("title" + i, menuItems.get(i)[0]);
			out.put("url" + i, menuItems.get(i)[1]);
			out.put("menuparam" + i, menuItems.get(i)[2]);
		}
		return out;
	}

	private Map<String, String> call(Account a, Map<String, String> p, Map<String, String> out) {
		String num = number(p, "num");
		boolean callback = "cb".equals(p.get("mode"));
		if (a.number.isEmpty()) {
			out.put("status", "NUMBER_VERIFICATION_REQUIRED");
			out.put("msg", "Please verify your number before calling.");
			return out;
		}
		Rate rate = rateFor(num);
		if (rate == null) {
			return err(out, "Calls to +" + num + " are not supported.");
		}
		String access = accessNumbers.get(p.getOrDefault("country", "").isEmpty() ? "de" : p.get("country").toLowerCase(Locale.ROOT));
		if (!callback && access == null) {
			out.put("status", "CBONLY");
			out.put("msg", "Call-through is not available in your country. Please use callback.");
			return out;
		}
		String legNumber = callback && !p.getOrDefault("cbnum", "").isEmpty() ? number(p, "cbnum") : a.number;
		Rate leg = rateFor(legNumber);
		if (callback && leg == null) {
			return err(out, "Callback to +" + legNumber + " is not supported.");
		}
		double perMinute = rate.perMinute + (callback ? leg.perMinute : 0);
		Double quoted = quotes.get(a.name + "|" + num + "|" + p.get("pricetimestamp"));
		if (quoted != null) {
			perMinute = quoted;
		}
		int packMinutes = packLeft(a, "TEL");
		if (a.balance <= 0 && packMinutes == 0) {
			out.put("status", "WARN");
			out.put("msg", "Your credit is too low. Please top up.");
			return out;
		}
		long time = now();
		if (callback && "true".equals(p.get("dryrun"))) {
			quotes.put(a.name + "|" + num + "|" + time, perMinute);
		} else {
			calls.add(a.name + " " + (callback ? "cb" : "ct") + " +" + num + (callback ? " via +" + legNumber : ""));
		}
		ok(out, null).put("time", Long.toString(time));
		out.put(callback ? "cbsrc" : "num", callback ? CALLBACK_SOURCE : access);
		out.put("priceMString", price(perMinute));
		out.put("packMinutes", Integer.toString(packMinutes));
		out.put("currencyCode", CURRENCY);
		out.put("verifiedNumber", a.number);
		for (String[] poll : polls.values()) {
			if (!pollAnswers.containsKey(a.name + "|" + poll[0])) {
				out.put("poll.key", poll[0]);
				out.put("poll.heading", poll[1]);
				for (int i = 2; i < poll.length; i++) {
					out.put("poll.option" + (i - 1), poll[i]);
				}
				break;
			}
		}
		return out;
	}

	private Map<String, String> purchase(Account a, String data, String signature, Map<String, String> out) {
		if (!signPurchase(data).equals(signature)) {
			return err(out, "The purchase signature is not valid.");
		}
		String orderId = jsonField(data, "orderId");
		String product = jsonField(data, "productId");
		long payload = toLong(jsonField(data, "developerPayload"), -1);
		String notification = jsonField(data, "notificationId");
		notification = notification != null ? notification : jsonField(data, "purchaseToken") != null ? jsonField(data, "purchaseToken") : orderId;
		if (orderId == null || !products.containsKey(product) || !a.nonces.contains(payload)) {
			return err(out, "The purchase does not belong to this account.");
		}
		int state = toInt(jsonField(data, "purchaseState"), 0);
		String stateName = state == 0 ? "PURCHASED" : state == 1 ? "CANCELED" : "REFUNDED";
		String processed = "PROCESSED";
		if (creditedOrders.contains(orderId)) {
			processed = "DUPLICATE";
		} else if (state == 0) {
			creditedOrders.add(orderId);
			credit(a, products.get(product), "In-app top-up " + product);
		}
		ok(out, null).put("purchases", notification + "|" + orderId + "|" + stateName + "|" + processed);
		return out;
	}

	private Map<String, String> topUp(Account a, String code, Map<String, String> out) {
		code = code.trim();
		if (!cards.containsKey(code)) {
			return err(out, "The code " + code + " is not valid.");
		}
		if (!usedCards.add(code)) {
			return err(out, "The code " + code + " has already been used.");
		}
		credit(a, cards.get(code), "Prepaid card");
		return ok(out, money(cards.get(code)) + " credited. Your balance is " + money(a.balance) + ".");
	}

	private Map<String, String> fetchMessages(Account a, long since, Map<String, String> out) {
		List<Msg> found = new ArrayList<>();
		for (Msg m : messages) {
			if (m.toAccount == a && !m.deletedByRecipient && m.id > since) {
				found.add(m);
			}
		}
		out.put("status", found.size() > MESSAGES_PER_FETCH ? "PART" : "OK");
		for (int i = 0; i < found.size() && i < MESSAGES_PER_FETCH; i++) {
			Msg m = found.get(i);
			out.put("msgid" + i, Long.toString(m.id));
			out.put("sender" + i, "+" + m.fromNumber);
			out.put("title" + i, m.from != null ? m.from.name : "+" + m.fromNumber);
			out.put("text" + i, m.text);
			out.put("time" + i, Long.toString(m.time));
			out.put("new" + i, bit(!m.read));
		}
		return out;
	}

	private Map<String, String> sendMessage(Account a, Map<String, String> p, Map<String, String> out) {
		String to = number(p, "num");
		String text = p.getOrDefault("text", "");
		if (a.number.isEmpty()) {
			return err(out, "Please verify your number before sending messages.");
		}
		if (to.isEmpty() || text.isEmpty()) {
			return err(out, "Recipient and text are needed.");
		}
		Account recipient = byNumber(to);
		if (recipient == null) {
			Rate rate = rateFor(to);
			if (!"sms".equals(p.get("msgtype"))) {
				return err(out, "+" + to + " does not use the app. Send the message as a text message.");
			}
			if (rate == null) {
				return err(out, "Text messages to +" + to + " are not supported.");
			}
			long cost = (long) Math.ceil(rate.perText * (text.length() <= 160 ? 1 : (text.length() + 152) / 153));
			if (a.balance < cost) {
				return err(out, "Your credit is too low to send this text.");
			}
			debit(a, cost, "Text to +" + to, "");
		}
		Msg m = new Msg(nextMessageId++, a, a.number, to, recipient, text);
		messages.add(m);
		ok(out, null).put("msgid", Long.toString(m.id));
		return out;
	}

	private static void deleteFor(Account a, Msg m) {
		if (m.from == a) {
			m.deletedBySender = true;
		}
		if (m.toAccount == a) {
			m.deletedByRecipient = true;
		}
	}

	//-------------------------------------------------------------
	// Web pages
	//-------------------------------------------------------------

	private void web(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String auth = p.getOrDefault("auth", "");
		String body;
		synchronized (this) {
			Account a = tokens.get(auth);
			String redirect = p.get("redirectUrl");
			switch (path) {
				case "/mobile-access":
					if (redirect != null && redirect.startsWith("/")) {
						ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "auth=" + auth);
						send(ex, 302, "text/html; charset=UTF-8", "");
						return;
					}
					body = a == null ? "<p>Please log in in the app.</p>" : "<h1>Your account</h1><p>User: " + html(a.name)
						+ "</p><p>Balance: " + money(a.balance) + "</p><ul><li><a href=\"/rates\">Rates</a></li>"
						+ "<li><a href=\"/topup?auth=" + auth + "\">Top up</a></li><li><a href=\"/feedback?auth=" + auth
						+ "\">Feedback</a></li><li><a href=\"/terms-of-use\">Terms of use</a></li></ul>";
					break;
				case "/rates":
					StringBuilder table = new StringBuilder("<h1>Rates</h1><table><tr><th>Prefix</th><th>Destination</th><th>Per minute</th><th>Per text</th></tr>");
					for (Rate r : rates) {
						table.append("<tr><td>+").append(r.prefix).append("</td><td>").append(html(r.name)).append("</td><td>")
							.append(price(r.perMinute)).append("</td><td>").append(price(r.perText)).append("</td></tr>");
					}
					body = table.append("</table>").toString();
					break;
				case "/feedback":
					body = "<h1>Feedback</h1>";
					break;
				case "/terms-of-use":
					body = "<h1>Terms of use</h1><p>Credit is prepaid and used for calls and text messages at the rates shown. "
						+ "Credit does not expire; packs are valid until the date shown.</p>";
					break;
				case "/topup":
					if (a == null) {
						body = "<p>Please log in in the app.</p>";
					} else if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
						body = "<p>" + html(topUp(a, p.getOrDefault("code", ""), new LinkedHashMap<>()).get("msg")) + "</p>";
					} else {
						body = "<h1>Top up</h1><p>Balance: " + money(a.balance) + "</p><form method=\"post\" action=\"/topup\">"
							+ "<input type=\"hidden\" name=\"auth\" value=\"" + html(auth) + "\">Prepaid code: <input name=\"code\">"
							+ "<button>Redeem</button></form>";
					}
					break;
				default:
					send(ex, 404, "text/html; charset=UTF-8", "<html><body><p>Not found</p></body></html>");
					return;
			}
		}
		send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>Account</title></head><body>" + body + "</body></html>");
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//-------------------------------------------------------------
	// Helpers
	//-------------------------------------------------------------

	private static Map<String, String> ok(Map<String, String> out, String msg) {
		out.put("status", "OK");
		if (msg != null) {
			out.put("msg", msg);
		}
		return out;
	}

	private static Map<String, String> err(Map<String, String> out, String msg) {
		out.put("status", "ERR");
		out.put("msg", msg);
		return out;
	}

	private String newToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return token;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	private static String bit(boolean b) {
		return b ? "1" : "0";
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException ex) {
			return fallback;
		}
	}

	private static long toLong(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException ex) {
			return fallback;
		}
	}

	/** digits of an international number: "+49 170-1", "0049 1701" and "491701" all give "491701" */
	private static String digits(String number) {
		if (number == null) {
			return "";
		}
		String d = number.replaceAll("[^0-9]", "");
		return number.trim().startsWith("00") ? d.substring(2) : d;
	}

	/** digits of a number the app sent: "+…" and "00…" as digits() reads them, others as national in the request's country */
	private String number(Map<String, String> p, String key) {
		String number = p.getOrDefault(key, "").trim();
		String code = null;
		for (Rate r : rates) {
			if (r.iso.equalsIgnoreCase(p.getOrDefault("country", "")) && (code == null || r.prefix.length() < code.length())) {
				code = r.prefix;
			}
		}
		if (number.isEmpty() || number.startsWith("+") || number.startsWith("00") || code == null) {
			return digits(number);
		}
		return code + digits(number).replaceFirst("^0", "");
	}

	private static String money(long cents) {
		return String.format(Locale.US, "%s%d.%02d %s", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100, CURRENCY);
	}

	private static String price(double cents) {
		return String.format(Locale.US, "%.3f %s", cents / 100, CURRENCY);
	}

	private static String stamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** the rate of the longest prefix the number starts with, or null */
	private Rate rateFor(String digits) {
		Rate best = null;
		for (Rate r : rates) {
			if (digits.startsWith(r.prefix) && (best == null || r.prefix.length() > best.prefix.length())) {
				best = r;
			}
		}
		return best;
	}

	private Account byNumber(String digits) {
		for (Account acc : accounts.values()) {
			if (!digits.isEmpty() && acc.number.equals(digits)) {
				return acc;
			}
		}
		return null;
	}

	private Msg message(long id) {
		for (Msg m : messages) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private static int packLeft(Account a, String kind) {
		int left = 0;
		for (Pack pack : a.packs) {
			left += pack.kind.equals(kind) && pack.valid() ? pack.left : 0;
		}
		return left;
	}

	private static void credit(Account a, long cents, String text) {
		a.balance += cents;
		a.bills.add(new String[] {text, stamp(), "0", "+" + money(cents)});
	}

	private static void debit(Account a, long cents, String text, String minutes) {
		a.balance -= cents;
		a.bills.add(new String[] {text, stamp(), minutes, money(-cents)});
	}

	/**
	 * The rate table as /api/prefix encodes it (see support/NumberPrefixCheck): one node of 10 digit slots; a run of
	 * k denying leaves is the letter 'a'+k-1, a run of allowing leaves 'A'+k-1, '+' opens a child node.
	 */
	private String prefixTable(String at, int depth) {
		StringBuilder out = new StringBuilder();
		char run = 0;
		int count = 0;
		for (int d = 0; d <= 10; d++) {
			char leaf = 0;
			boolean deeper = false;
			if (d < 10) {
				leaf = '0';
				for (Rate r : rates) {
					if ((at + d).startsWith(r.prefix)) {
						leaf = '1';
					} else if (r.prefix.startsWith(at + d)) {
						deeper = true;
					}
				}
				deeper &= leaf == '0';
			}
			if (count > 0 && (leaf != run || deeper)) {
				out.append((char) ((run == '1' ? 'A' : 'a') + count - 1));
				count = 0;
			}
			if (deeper) {
				out.append('+').append(prefixTable(at + d, depth + 1));
			} else if (d < 10) {
				run = leaf;
				count++;
			}
		}
		return out.toString();
	}

	private static String jsonField(String json, String field) {
		Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*(\"([^\"]*)\"|(-?[0-9]+))").matcher(json);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3);
	}

	//-------------------------------------------------------------
	// Accessors for tests
	//-------------------------------------------------------------

	/** Registers an account as /api/register does and returns its auth token. */
	public synchronized String registerUser(String user, String pass) {
		Map<String, String> out = api("register", Map.of("user", user, "pass", pass));
		if (!"OK".equals(out.get("status"))) {
			throw new IllegalStateException(out.get("msg"));
		}
		return out.get("auth");
	}

	/** Logs in as /api/login does: a new auth token, or null for a wrong name or password. */
	public synchronized String login(String user, String pass) {
		return api("login", Map.of("user", user, "pass", pass)).get("auth");
	}

	/** Ends every session of the user: its tokens get authenticated=0 from now on. */
	public synchronized void expireSessions(String user) {
		tokens.values().removeIf(acc -> acc == account(user));
	}

	/** the account as the server keeps it (fields can be read and set), or null */
	public synchronized Account account(String user) {
		return accounts.get(key(user));
	}

	/** the last text message the server sent to a number (any format), e.g. "Your verification code: ccCode://123456" */
	public synchronized String smsText(String number) {
		return sms.get(digits(number));
	}

	/** the code spoken in the verification call for the number (call-through or callback), or null */
	public synchronized String callCode(String number) {
		return callCodes.get(digits(number));
	}

	/** the code mailed to an address by /api/verify-email, or null */
	public synchronized String emailCode(String email) {
		return emailCodes.get(key(email));
	}

	/** Marks the number (any format) as the user's verified number, as a finished verification would. */
	public synchronized void setVerifiedNumber(String user, String number) {
		account(user).number = digits(number);
	}

	public synchronized void setEmail(String user, String email, boolean verified) {
		account(user).email = email;
		account(user).emailVerified = verified;
	}

	/** Sets whether the user counts as invited (referral code entered), as /api/login reports it. */
	public synchronized void setInvited(String user, boolean invited) {
		account(user).invited = invited;
	}

	public synchronized long balanceCents(String user) {
		return account(user).balance;
	}

	/** Credits (or, negative, charges) the user's balance with a bill line. */
	public synchronized void credit(String user, long cents, String billText) {
		if (cents >= 0) {
			credit(account(user), cents, billText);
		} else {
			debit(account(user), -cents, billText, "");
		}
	}

	/** Creates a prepaid top-up card worth the amount and returns its code (digits), usable once. */
	public synchronized String addPrepaidCard(long cents) {
		String code;
		do {
			code = String.format("%012d", random.nextLong() & 0xffffffffL);
		} while (cards.containsKey(code));
		cards.put(code, cents);
		return code;
	}

	/** Gives the user a pack: kind TEL (minutes), SMS or UNITS, valid to yyyy-MM-dd. */
	public synchronized void addPack(String user, String name, String kind, int amount, String validTo) {
		account(user).packs.add(new Pack(name, kind, amount, validTo));
	}

	/** Publishes a news item and returns its id (ids increase). */
	public synchronized int addNews(String text) {
		int id = news.isEmpty() ? 1 : news.lastKey() + 1;
		news.put(id, text);
		return id;
	}

	/** Opens a poll; /api/call offers it to each user until the user answers. */
	public synchronized void addPoll(String key, String heading, String... options) {
		String[] poll = new String[options.length + 2];
		poll[0] = key;
		poll[1] = heading;
		System.arraycopy(options, 0, poll, 2, options.length);
		polls.put(key, poll);
	}

	/** the option (1-based) the user chose in the poll, or null */
	public synchronized Integer pollAnswer(String user, String key) {
		return pollAnswers.get(account(user).name + "|" + key);
	}

	/** Adds a message from the operator to the user (/api/getusermessages; counted unread in uinfo until fetched). */
	public synchronized void addUserMessage(String user, String title, String text) {
		account(user).userMessages.add(new String[] {title, text, "0"});
	}

	/** Adds an account menu entry sent to every user by /api/uinfo (url may use [host] and [param]). */
	public synchronized void addMenuItem(String title, String url, String param) {
		menuItems.add(new String[] {title, url, param});
	}

	/** Sets the rate (cents per minute and per text) for numbers starting with prefix; also allows them in /api/prefix. */
	public synchronized void setRate(String prefix, String iso, String name, double centsPerMinute, double centsPerText) {
		rates.removeIf(r -> r.prefix.equals(prefix));
		rates.add(new Rate(prefix, iso, name, centsPerMinute, centsPerText));
		rates.sort((x, y) -> x.prefix.compareTo(y.prefix));
	}

	/** Delivers a message from a number (another account's if it has that number) to the user; returns its msgid. */
	public synchronized long deliverMessage(String fromNumber, String toUser, String text) {
		Account to = account(toUser);
		Msg m = new Msg(nextMessageId++, byNumber(digits(fromNumber)), digits(fromNumber), to.number, to, text);
		messages.add(m);
		return m.id;
	}

	/** the messages the user sent or received and has not deleted, as "msgid +from -> +to: text" (read ones end " [read]") */
	public synchronized List<String> messages(String user) {
		Account a = account(user);
		List<String> list = new ArrayList<>();
		for (Msg m : messages) {
			if ((m.from == a && !m.deletedBySender) || (m.toAccount == a && !m.deletedByRecipient)) {
				list.add(m.id + " +" + m.fromNumber + " -> +" + m.to + ": " + m.text + (m.read ? " [read]" : ""));
			}
		}
		return list;
	}

	/** calls requested (not dry runs), as "user ct +number" / "user cb +number via +leg" / "user verification-callback +n" */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** names of the accounts a password reset was requested for */
	public synchronized List<String> lostPasswordRequests() {
		return new ArrayList<>(lostPass);
	}

	/**
	 * The store's signature of in-app purchase data (the JSON the store returns as INAPP_PURCHASE_DATA), as the store
	 * would give it with INAPP_DATA_SIGNATURE. /api/google-inapp-purchase accepts only data signed so.
	 */
	public String signPurchase(String data) {
		try {
			// Signs with HMAC-SHA256 under a fixed key, while Google Play signs purchase data with
			// RSA (SHA1withRSA) and the developer's key pair, so a signature from the real store
			// does not match here.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(STORE_KEY, "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
}
