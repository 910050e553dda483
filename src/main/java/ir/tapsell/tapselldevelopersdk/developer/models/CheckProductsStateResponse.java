/*
 * Gson model that wraps the "availableProducts" JSON array as a list of AvailableProductItem.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.List;

public class CheckProductsStateResponse implements NoProguard {

	@SerializedName("availableProducts")
	private List<AvailableProductItem> availableProducts;

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getAvailableProducts.
	 */
	public CheckProductsStateResponse(List<AvailableProductItem> availableProducts) {
		this.availableProducts = availableProducts;
	}

	public List<AvailableProductItem> getAvailableProducts() {
		return availableProducts;
	}

	public void setAvailableProducts(List<AvailableProductItem> availableProducts) {
		this.availableProducts = availableProducts;
	}

	
}
