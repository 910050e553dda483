/*
 * Callback that receives a product's state as two flags: purchased and consumed.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface CheckProductsStateInterface extends NoProguard {
	public void setProductsState(boolean productPurchased,boolean productConsumed);
}
