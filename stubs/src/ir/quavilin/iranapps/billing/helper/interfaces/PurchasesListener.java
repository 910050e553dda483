/*
 * Stand-in for the second store's (IranApps') in-app helper library: reports the purchases the user owns.
 */
package ir.quavilin.iranapps.billing.helper.interfaces;

import ir.quavilin.iranapps.billing.helper.model.PurchaseData;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

import java.util.ArrayList;

public interface PurchasesListener {
	void onGotPurchases(ArrayList<PurchaseData> purchases, String continuationToken);

	void onFailedGettingPurchases(InAppError error);
}
