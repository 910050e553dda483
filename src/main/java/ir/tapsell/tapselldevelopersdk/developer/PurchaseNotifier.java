/*
 * Single-method interface called through notifyPurchased with a sku and a UUID.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.UUID;

public interface PurchaseNotifier extends NoProguard {
	public void notifyPurchased(String sku,UUID guid);
}
