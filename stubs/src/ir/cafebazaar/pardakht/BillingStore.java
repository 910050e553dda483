/*
 * Stand-in for the first store's (Bazaar's) server side: the purchases each app owns and
 * the key the store signs purchase data with. A buy pays only after a test has called
 * payNextPurchase(); every other buy ends unpaid. reset() forgets all purchases.
 */
package ir.cafebazaar.pardakht;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingStore {
	private static final ArrayList<Map<String, Object>> owned = new ArrayList<Map<String, Object>>();
	private static boolean payNext;
	private static KeyPair keys;

	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	public static synchronized void reset() {
		owned.clear();
		payNext = false;
	}

	/** The store's public key, Base64 of its X.509 encoding, as given to app developers. */
	public static synchronized String getPublicKey() throws GeneralSecurityException {
		return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	static synchronized ArrayList<String> purchases(String packageName) {
		ArrayList<String> list = new ArrayList<String>();
		for (Map<String, Object> purchase : owned) {
			if (packageName.equals(purchase.get("packageName"))) {
				list.add(new JSONObject(purchase).toString());
			}
		}
		return list;
	}

	/** Returns the new purchase's data, or null when the buy ends unpaid. */
	static synchronized String buy(String packageName, String sku, String developerPayload) {
		if (!payNext) {
			return null;
		}
		payNext = false;
		String orderId = UUID.randomUUID().toString();
		Map<String, Object> purchase = new LinkedHashMap<String, Object>();
		purchase.put("orderId", orderId);
		purchase.put("packageName", packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseToken", orderId);
		purchase.put("developerPayload", developerPayload);
		owned.add(purchase);
		return new JSONObject(purchase).toString();
	}

	static synchronized boolean consume(String packageName, String purchaseToken) {
		Iterator<Map<String, Object>> it = owned.iterator();
		while (it.hasNext()) {
			Map<String, Object> purchase = it.next();
			if (packageName.equals(purchase.get("packageName")) && purchase.get("purchaseToken").equals(purchaseToken)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	static synchronized String sign(String data) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys().getPrivate());
		signature.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static KeyPair keys() throws GeneralSecurityException {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		return keys;
	}
}
