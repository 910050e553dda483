/*
 * A PurchaseNotifier whose notifyPurchased ignores its arguments; TapsellDeveloperInfo installs it
 * by default.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.UUID;

public class DefaultPurchaseNotifier implements NoProguard, PurchaseNotifier {

	@Override
	public void notifyPurchased(String sku, UUID guid) {
	}

}
