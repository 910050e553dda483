/*
 * Stand-in for the second store's (IranApps') in-app helper library: reports the details of the products asked for.
 */
package ir.quavilin.iranapps.billing.helper.interfaces;

import ir.quavilin.iranapps.billing.helper.model.Product;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

import java.util.ArrayList;

public interface SkuDetailListener {
	void onGotSkus(ArrayList<Product> skus);

	void onFailedGettingSkus(InAppError error);
}
