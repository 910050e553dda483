/*
 * Stand-in for the second store's (IranApps') server side: who is signed in and the
 * purchases the user owns, shared by every helper. A buy pays only after a test has called
 * payNextPurchase(); every other buy ends unpaid. reset() signs out and forgets all purchases.
 */
package ir.quavilin.iranapps.store;

import ir.quavilin.iranapps.billing.helper.model.PurchaseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IranAppsStore {
	private static final Map<String, PurchaseData> owned = new LinkedHashMap<String, PurchaseData>();
	private static boolean signedIn;
	private static boolean payNext;

	public static synchronized void payNextPurchase() {
		payNext = true;
	}

	public static synchronized void reset() {
		owned.clear();
		signedIn = false;
		payNext = false;
	}

	public static synchronized void signIn() {
		signedIn = true;
	}

	public static synchronized boolean isSignedIn() {
		return signedIn;
	}

	/** Returns the new purchase, or null when the buy ends unpaid. */
	public static synchronized PurchaseData buy(String productId, String developerPayload) {
		if (!payNext) {
			return null;
		}
		payNext = false;
		String purchaseToken = UUID.randomUUID().toString();
		PurchaseData purchase = new PurchaseData(UUID.randomUUID().toString(), productId, purchaseToken, developerPayload, System.currentTimeMillis());
		owned.put(purchaseToken, purchase);
		return purchase;
	}

	public static synchronized ArrayList<PurchaseData> purchases() {
		return new ArrayList<PurchaseData>(owned.values());
	}

	public static synchronized boolean consume(String purchaseToken) {
		return owned.remove(purchaseToken) != null;
	}
}
