/*
 * Stand-in for the second store's (IranApps') in-app helper library: a product's details from the store's catalog.
 */
package ir.quavilin.iranapps.billing.helper.model;

public class Product {
	private final String productId;
	private final String title;
	private final String description;
	private final String price;

	public Product(String productId, String title, String description, String price) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.price = price;
	}
}
