/*
 * Stand-in for the second store's (IranApps') in-app helper library: reports the result of a buy.
 */
package ir.quavilin.iranapps.billing.helper.interfaces;

import ir.quavilin.iranapps.billing.helper.model.PurchaseItem;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

public interface BuyProductListener {
	void onBuyProductSucceed(PurchaseItem purchaseItem);

	void onBuyProductFailed(InAppError error);
}
