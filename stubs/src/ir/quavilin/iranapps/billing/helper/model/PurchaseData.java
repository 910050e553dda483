/*
 * Stand-in for the second store's (IranApps') in-app helper library: one purchase the user owns.
 */
package ir.quavilin.iranapps.billing.helper.model;

public class PurchaseData {
	private final String orderId;
	private final String productId;
	private final String purchaseToken;
	private final String developerPayload;
	private final long purchaseTime;

	public PurchaseData(String orderId, String productId, String purchaseToken, String developerPayload, long purchaseTime) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
	}
}
