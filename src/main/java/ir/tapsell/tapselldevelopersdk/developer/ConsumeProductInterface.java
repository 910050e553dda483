/*
 * Callback that receives two flags, productPurchased and productConsumed, through consumeProduct.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface ConsumeProductInterface extends NoProguard {
	public void consumeProduct(boolean productPurchased,boolean productConsumed);
}
