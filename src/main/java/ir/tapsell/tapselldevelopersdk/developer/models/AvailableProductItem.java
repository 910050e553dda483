/*
 * Gson model for one product entry, mapping the JSON keys sku, title, guid, coinPrice and iconUrl
 * to fields with plain getters and setters. Lists of it appear in CheckProductsStateResponse and
 * ProfileStatusResponse.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.UUID;

public class AvailableProductItem  implements NoProguard{
	@SerializedName("sku")
	private String sku;
	@SerializedName("title")
	private String title;
	@SerializedName("guid")
	private UUID guid;
	/**
	 * Primitive int, so it stays 0 when the key is missing from the JSON.
	 */
	@SerializedName("coinPrice")
	private int coinPrice;
	@SerializedName("iconUrl")
	private String iconUrl;
	public int getCoinPrice() {
		return coinPrice;
	}
	public UUID getGuid() {
		return guid;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getSku() {
		return sku;
	}
	public String getTitle() {
		return title;
	}
	public void setCoinPrice(int coinPrice) {
		this.coinPrice = coinPrice;
	}
	public void setGuid(UUID guid) {
		this.guid = guid;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
