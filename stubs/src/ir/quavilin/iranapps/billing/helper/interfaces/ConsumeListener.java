/*
 * Stand-in for the second store's (IranApps') in-app helper library: reports the result of consuming a purchase.
 */
package ir.quavilin.iranapps.billing.helper.interfaces;

import ir.quavilin.iranapps.billing.helper.util.InAppError;

public interface ConsumeListener {
	void onConsumeSucceed();

	void onItemNotOwned();

	void onConsumeFailed(InAppError error);
}
