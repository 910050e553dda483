/*
 * Stand-in for the offer wall's ad server (ir.tapsell.tapselldevelopersdk talks to it; the real one
 * can't be reached here). It serves the client's endpoints on 127.0.0.1, HTTPS on port 443 with the key
 * in adserver.p12 beside the data file, and builds every reply from the data file it is started with
 * (see stubs/adserver-data.json) and from what the client changed since.
 */
package ir.tapsell.adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer implements HttpHandler {
	// The secrets the client's TapsellSecureInfoHelper shares with the server.
	private static final String secretKeyForClientSend = "CLIENT_SEND_KEY_PLACEHOLDER";
	private static final String secretKeyForServerSend = "SERVER_SEND_KEY_PLACEHOLDER";
	private static final String secretKey = " digest: On ne doit pas avoir de secrets l'un pour l'autre, ma cherie.";
	private static final int tokenSecs = 180;
	private static final long keyValidity = 24 * 60 * 60 * 1000L;
	private static final String keyStorePassword = "adserver";

	private final File dataFile;
	private HttpsServer https;
	private int status;

	private int coins;
	private Map<String, JsonObject> offers;
	private JsonArray products;
	private Map<String, Integer> awardCodes;
	private JsonArray messages;
	private Set<String> done;
	private Set<String> history;
	private Map<String, String> purchases;
	private List<JsonObject> reports;
	private Set<String> guids;
	private String currentKey;
	private long currentKeyValidity;

	private AdServer(File dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * Loads the data file and starts serving on 127.0.0.1:443 (HTTPS).
	 */
	public static AdServer start(File dataFile) throws IOException, GeneralSecurityException {
		AdServer server = new AdServer(dataFile);
		server.reset();

		char[] password = keyStorePassword.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dataFile.getAbsoluteFile().getParentFile(), "adserver.p12"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);

		server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.https.createContext("/", server);
		server.https.start();
		return server;
	}

	public void stop() {
		https.stop(0);
	}

	/**
	 * Forgets everything the client changed (coins, offers started and done, purchases, reports, award
	 * codes used, tokens) and reads the data file again.
	 */
	public synchronized void reset() throws IOException {
		JsonObject data;
		Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		coins = data.get("userTapCoinAmount").getAsInt();
		offers = new LinkedHashMap<>();
		for (JsonElement offer : data.getAsJsonArray("suggestions"))
			offers.put(offer.getAsJsonObject().get("suggestionId").getAsString(), offer.getAsJsonObject());
		products = data.getAsJsonArray("products");
		awardCodes = new HashMap<>();
		for (JsonElement code : data.getAsJsonArray("awardCodes"))
			awardCodes.put(code.getAsJsonObject().get("code").getAsString(), code.getAsJsonObject().get("amount").getAsInt());
		messages = data.getAsJsonArray("messages");
		done = new HashSet<>();
		history = new LinkedHashSet<>();
		purchases = new LinkedHashMap<>();
		reports = new ArrayList<>();
		guids = new HashSet<>();
		currentKey = null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body;
		int code;
		synchronized (this) {
			status = 200;
			try {
				body = answer(exchange.getRequestURI().getPath(), readParams(exchange),
						exchange.getRequestHeaders().getFirst(RequestHeaders.KEY_DEVELOPER_KEY));
			} catch (RuntimeException e) {
				status = 400;
				body = "";
			}
			code = status;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String path, JsonObject params, String developerKey) {
		if (path.equals("/api/token/initiate/"))
			return initiate();
		if (path.equals("/api/token/"))
			return token(params);
		if (!acceptsKey(developerKey))
			return fail(418);
		String[] segments = path.split("/");
		if (path.equals("/api/v1/suggestions/"))
			return suggestions(params);
		if (path.equals("/api/v1/suggestions/history/"))
			return history(params);
		if (path.matches("/api/v1/suggestions/[^/]+/status/"))
			return changeStatus(segments[4], params);
		if (path.matches("/api/v1/profiles/useaward/[^/]+/"))
			return useAward(segments[5]);
		if (path.equals("/api/v1/profiles/status/"))
			return profileStatus();
		if (path.equals("/api/v1/profiles/product/consume/"))
			return consume(params);
		if (path.matches("/api/v1/profiles/product/[^/]+/purchase/"))
			return purchase(segments[5]);
		if (path.matches("/api/v1/support/messages/[^/]+/"))
			return messagesSince(Long.parseLong(segments[5]));
		if (path.equals("/api/v1/support/reportmissing/"))
			return reportMissing(params);
		return fail(404);
	}

	private String fail(int code) {
		status = code;
		return "";
	}

	private String initiate() {
		String guid = UUID.randomUUID().toString();
		guids.add(guid);
		JsonObject reply = new JsonObject();
		reply.addProperty("guid", guid);
		reply.addProperty("serverDate", System.currentTimeMillis());
		return reply.toString();
	}

	/**
	 * Takes a guid it gave out and the developer key, both sealed with the client's send key, and issues
	 * a new key, sealed with the server's send key; requests are then signed with that key alone.
	 */
	private String token(JsonObject params) {
		String guid = decode(secretKeyForClientSend, params.get("guid").getAsString());
		String developerKey = decode(secretKeyForClientSend, params.get("secretKey").getAsString());
		if (guid == null || !guids.remove(guid) || developerKey == null)
			return fail(403);
		currentKey = UUID.randomUUID().toString().replace("-", "");
		currentKeyValidity = System.currentTimeMillis() + keyValidity;
		JsonObject reply = new JsonObject();
		try {
			reply.addProperty("currentKey", new TokenCipher(secretKeyForServerSend, secretKey).encodeToken(new Date(), currentKey, tokenSecs));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		reply.addProperty("validityDate", Instant.ofEpochMilli(currentKeyValidity).toString());
		return reply.toString();
	}

	private String decode(String key, String token) {
		try {
			return new TokenCipher(key, secretKey).decodeToken(token, System.currentTimeMillis());
		} catch (Exception e) {
			return null;
		}
	}

	// A client with no token yet sends "bad-key"; any other token must open with the last key issued.
	private boolean acceptsKey(String developerKey) {
		if (developerKey == null || developerKey.equals("bad-key"))
			return true;
		return currentKey != null && System.currentTimeMillis() < currentKeyValidity && decode(currentKey, developerKey) != null;
	}

	/**
	 * Marks the client's done suggestions done and credits their awards, to the coins or, when the
	 * client asks toGetAward, as awardedCoin handed straight to the game; then lists what is still
	 * offered, filtered by type and minimumAward.
	 */
	private String suggestions(JsonObject params) {
		int awarded = 0;
		for (String id : names(params.get("doneSuggestions"))) {
			if (offers.containsKey(id) && done.add(id)) {
				history.add(id);
				awarded += offers.get(id).get("awardCoin").getAsInt();
			}
		}
		JsonObject reply = new JsonObject();
		if (params.has("toGetAward") && params.get("toGetAward").getAsBoolean())
			reply.addProperty("awardedCoin", awarded);
		else
			coins += awarded;
		JsonArray offered = new JsonArray();
		for (JsonObject offer : offers.values()) {
			if (done.contains(offer.get("suggestionId").getAsString()))
				continue;
			if (params.has("type") && offer.get("type").getAsInt() != params.get("type").getAsInt())
				continue;
			if (params.has("minimumAward") && offer.get("awardCoin").getAsInt() < params.get("minimumAward").getAsInt())
				continue;
			offered.add(offer);
		}
		reply.addProperty("userTapCoinAmount", coins);
		reply.add("suggestions", offered);
		reply.add("availableProductItems", products);
		return reply.toString();
	}

	// The done list comes as a JSON array, or as its text "[a, b]" when sent as a form field.
	private List<String> names(JsonElement list) {
		List<String> names = new ArrayList<>();
		if (list == null)
			return names;
		if (list.isJsonArray()) {
			for (JsonElement name : list.getAsJsonArray())
				names.add(name.getAsString());
		} else {
			for (String name : list.getAsString().replace("[", "").replace("]", "").split("\\s*,\\s*"))
				if (!name.trim().isEmpty())
					names.add(name.trim());
		}
		return names;
	}

	private String changeStatus(String suggestionId, JsonObject params) {
		if (!offers.containsKey(suggestionId))
			return fail(404);
		history.add(suggestionId);
		JsonObject reply = new JsonObject();
		reply.addProperty("suggestionId", suggestionId);
		reply.add("newState", params.get("newState"));
		return reply.toString();
	}

	private String history(JsonObject params) {
		List<String> ids = new ArrayList<>(history);
		int start = params.has("startIndex") ? params.get("startIndex").getAsInt() : 0;
		int end = params.has("totalSize") ? Math.min(ids.size(), start + params.get("totalSize").getAsInt()) : ids.size();
		JsonArray list = new JsonArray();
		for (int i = start; i < end; i++) {
			JsonObject offer = offers.get(ids.get(i));
			JsonObject item = new JsonObject();
			item.add("suggestionId", offer.get("suggestionId"));
			item.add("title", offer.get("title"));
			item.add("iconUrl", offer.get("iconUrl"));
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.add("suggestionHistory", list);
		return reply.toString();
	}

	private String useAward(String code) {
		Integer amount = awardCodes.remove(code);
		if (amount == null)
			return fail(404);
		coins += amount;
		JsonObject reply = new JsonObject();
		reply.addProperty("awardedCoinAmount", amount);
		return reply.toString();
	}

	private JsonObject product(String field, String value) {
		for (JsonElement product : products)
			if (product.getAsJsonObject().get(field).getAsString().equals(value))
				return product.getAsJsonObject();
		return null;
	}

	private String profileStatus() {
		JsonArray owned = new JsonArray();
		for (String sku : purchases.values())
			owned.add(product("sku", sku));
		JsonObject reply = new JsonObject();
		reply.addProperty("userTapCoinAmount", coins);
		reply.add("availableProductItems", owned);
		return reply.toString();
	}

	private String purchase(String productGuid) {
		JsonObject product = product("guid", productGuid);
		if (product == null)
			return fail(404);
		int price = product.get("coinPrice").getAsInt();
		if (coins < price)
			return fail(402);
		coins -= price;
		String id = UUID.randomUUID().toString();
		purchases.put(id, product.get("sku").getAsString());
		return new Gson().toJson(id);
	}

	private String consume(JsonObject params) {
		String sku = params.has("sku") ? params.get("sku").getAsString() : null;
		for (Map.Entry<String, String> purchase : purchases.entrySet()) {
			if (purchase.getValue().equals(sku)) {
				purchases.remove(purchase.getKey());
				return new Gson().toJson(purchase.getKey());
			}
		}
		return fail(404);
	}

	private String messagesSince(long date) {
		JsonArray list = new JsonArray();
		for (JsonElement message : messages)
			if (Instant.parse(message.getAsJsonObject().get("sentAt").getAsString()).toEpochMilli() > date)
				list.add(message);
		JsonObject reply = new JsonObject();
		reply.addProperty("newCheckDate", System.currentTimeMillis());
		reply.add("messages", list);
		return reply.toString();
	}

	private String reportMissing(JsonObject params) {
		if (!params.has("suggestionId") || !offers.containsKey(params.get("suggestionId").getAsString()))
			return fail(404);
		JsonObject report = new JsonObject();
		report.add("suggestionId", params.get("suggestionId"));
		report.add("description", params.get("description"));
		reports.add(report);
		return report.toString();
	}

	// Query string, then the body: a JSON object ("POST_BODY") or a url-encoded form ("POST").
	private JsonObject readParams(HttpExchange exchange) throws IOException {
		JsonObject params = new JsonObject();
		addForm(params, exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		String body = bytes.toString("UTF-8").trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet())
				params.add(entry.getKey(), entry.getValue());
		} else {
			addForm(params, body);
		}
		return params;
	}

	private void addForm(JsonObject params, String form) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals < 0)
				params.addProperty(URLDecoder.decode(pair, "UTF-8"), "");
			else
				params.addProperty(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
	}
}
