/*
 * Holds the suggestion list, the coin field and the disable flags from the server, on top of the
 * fields inherited from ProfileStatusResponse, and prepares the list for display. initSuggestions
 * derives each item's strategies. filter then drops suggestions that fail their device check and
 * narrows the inherited availableProductItems. shuffleSuggestions randomizes the order.
 * initSuggestions should run before filter, since preCheck reads the strategy that init computes
 * unless the JSON supplied it.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SuggestionsListResponse extends ProfileStatusResponse implements
		NoProguard {

	@SerializedName("awardedCoin")
	private Integer awardedCoin;
	@SerializedName("ctaDisabled")
	private Boolean ctaDisabled;
	@SerializedName("ctaDisabledMessage")
	private String ctaDisabledMessage;
	@SerializedName("suggestions")
	private List<SuggestedCallToActionsItem> suggestions;

	/**
	 * Starts with an empty list, so the loops below work when the JSON omits suggestions.
	 */
	public SuggestionsListResponse() {
		setSuggestions(new ArrayList<SuggestedCallToActionsItem>());
	}
	/**
	 * Uses an exact, case-sensitive SKU match over the inherited product list, and returns false
	 * when that list is empty.
	 */
	public boolean containsProduct(String sku) {
        boolean contains = false;
        for (AvailableProductItem availableProductItem : availableProductItems) {
            if (availableProductItem.getSku().equals(sku)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Removes through iterator.remove so items can be dropped while looping without a
     * ConcurrentModificationException.
     */
    public void filter(Context context) {
        for (Iterator<SuggestedCallToActionsItem> iterator = suggestions.iterator();
             iterator.hasNext();) {
            SuggestedCallToActionsItem suggestedCallToActionsItem = iterator.next();
            if (!suggestedCallToActionsItem.preCheck(context)) {
                iterator.remove();
            }
        }
        // Example: with current product p1 stored, items p1 and p2 leave only p1. With none
        // stored, p2 is removed only if its SKU is hidden.
        for (Iterator<AvailableProductItem> iterator = availableProductItems.iterator(); iterator
				.hasNext();) {
            AvailableProductItem availableProductItem = iterator.next();
            // The stored current product always stays. Any other product is removed when its SKU
            // is hidden, or when a current product is stored.
            if (!(TapsellPreferences.getInstance(context).hasCurrentProduct() && TapsellPreferences.getInstance(context)
					.getCurrentProduct().equals(availableProductItem
							.getSku()))) {
                boolean isHiddenDeveloper = TapsellDeveloperInfo.getInstance().isHiddenSku(availableProductItem.getSku());
                if (isHiddenDeveloper || TapsellPreferences.getInstance(context).hasCurrentProduct()) {
                    iterator.remove();
                }
            }
		}
	}

    public Integer getAwardedCoin() {
		return this.awardedCoin;
	}

	public Boolean getCtaDisabled() {
		return this.ctaDisabled;
	}

	public String getCtaDisabledMessage() {
		return this.ctaDisabledMessage;
	}

	public List<SuggestedCallToActionsItem> getSuggestions() {
		return this.suggestions;
	}

	/**
	 * Calls init on each item in place, in list order.
	 */
	public void initSuggestions() {
		for (SuggestedCallToActionsItem callToActionsItem : suggestions) {
			callToActionsItem.init();
		}
	}

	public void setAwardedCoin(Integer awardedCoin) {
		this.awardedCoin = awardedCoin;
	}

	public void setCtaDisabled(Boolean ctaDisabled) {
		this.ctaDisabled = ctaDisabled;
	}

	public void setCtaDisabledMessage(String ctaDisabledMessage) {
		this.ctaDisabledMessage = ctaDisabledMessage;
	}

	public void setSuggestions(List<SuggestedCallToActionsItem> suggestions) {
		this.suggestions = suggestions;
	}

	public void shuffleSuggestions() {
        // Seeds Random with the current time in milliseconds, so two calls in the same millisecond
        // on the same list produce the same order.
        Random r = new Random(new Date().getTime());
        Collections.shuffle(suggestions, r);
    }
}
