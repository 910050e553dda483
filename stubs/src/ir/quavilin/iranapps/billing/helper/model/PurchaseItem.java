/*
 * Stand-in for the second store's (IranApps') in-app helper library: what a paid buy
 * returns, the new purchase and whether it was bought as consumable.
 */
package ir.quavilin.iranapps.billing.helper.model;

public class PurchaseItem {
	private final PurchaseData purchaseData;
	private final boolean consumable;

	public PurchaseItem(PurchaseData purchaseData, boolean consumable) {
		this.purchaseData = purchaseData;
		this.consumable = consumable;
	}
}
