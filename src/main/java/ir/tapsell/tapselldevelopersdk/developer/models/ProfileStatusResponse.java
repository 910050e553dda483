/*
 * Gson model for a profile reply: the user's coin count from "userTapCoinAmount" and the product
 * entries from "availableProductItems".
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.ArrayList;
import java.util.List;

public class ProfileStatusResponse implements NoProguard {

	@SerializedName("userTapCoinAmount")
	private int userTapCoinAmount;

	@SerializedName("availableProductItems")
	protected List<AvailableProductItem> availableProductItems;

	/**
	 * Starts with an empty ArrayList, so the list is non-null after construction; parsed JSON or
	 * setAvailableProductItems can still replace it, including with null.
	 */
	public ProfileStatusResponse() {
		setAvailableProductItems(new ArrayList<AvailableProductItem>());
	}

	public List<AvailableProductItem> getAvailableProductItems() {
		return availableProductItems;
	}

	public int getUserTapCoinAmount() {
		return userTapCoinAmount;
	}

	public void setAvailableProductItems(List<AvailableProductItem> availableProductItems) {
		this.availableProductItems = availableProductItems;
	}

	public void setUserTapCoinAmount(int userTapCoinAmount) {
		this.userTapCoinAmount = userTapCoinAmount;
	}

}
