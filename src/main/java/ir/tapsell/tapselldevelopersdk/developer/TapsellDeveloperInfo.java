/*
 * Gives the Unity game one object for developer settings and product state. Sku hiding, the
 * developer key and the current product are read and written through TapsellPreferences. They use
 * a Context captured from UnityPlayer on the first getInstance call. Product-state checks and
 * consumption are handed to ProductStateChecker and ConsumeProductThread, and a PurchaseNotifier
 * is held for other code to fetch.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ConsumeProductThread;
import ir.tapsell.tapselldevelopersdk.utils.ProductStateChecker;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

public class TapsellDeveloperInfo implements NoProguard {
	private static TapsellDeveloperInfo _instance = null;
	/**
	 * Static and set only in getInstance, so an instance made with the public constructor alone
	 * works on a null context until getInstance has run once. A later change of Unity activity is
	 * not picked up.
	 */
	private static Context context = null;
	private PurchaseNotifier purchaseNotifier;

	public static TapsellDeveloperInfo getInstance() {
		if (_instance == null) {
			context = UnityPlayer.currentActivity;
			_instance = new TapsellDeveloperInfo();
		}
		return _instance;
	}

	/**
	 * Installs DefaultPurchaseNotifier, whose notifyPurchased does nothing, so getPurchaseNotifier
	 * has a value before any setter call.
	 */
	public TapsellDeveloperInfo() {
		setPurchaseNotifier(new DefaultPurchaseNotifier());
	}

	/**
	 * Static and independent of the stored context, it uses whichever activity is current at call
	 * time.
	 */
	public static void startActivity() {
		Activity activity = UnityPlayer.currentActivity;

		Intent startFirsPageIntent = new Intent(activity, FirstPage.class);

		activity.startActivity(startFirsPageIntent);
	}

	public void removeHiddenSku(String sku) {
		TapsellPreferences.getInstance(context).unhideSku(sku);
	}

	public void addHiddenSku(String sku) {
		TapsellPreferences.getInstance(context).hideSku(sku);
	}

	public boolean isHiddenSku(String sku) {
		return TapsellPreferences.getInstance(context).isSkuHidden(sku, context);
	}

	public void setDeveloperKey(String pDevKey) {
		TapsellPreferences.getInstance(context).setDeveloperKey(pDevKey);
	}

	public void removeCurrentProduct() {
		TapsellPreferences.getInstance(context).clearCurrentProduct();
	}

	public void setCurrentProduct(String sku) {
		TapsellPreferences.getInstance(context).setCurrentProduct(sku);
	}

	public String getDeveloperKey() {
		return TapsellPreferences.getInstance(context).getDeveloperKey();
	}

	/**
	 * Only creates and starts the checker; the answer is left to the listener rather than
	 * returned.
	 */
	public void isProductPurchasedAndNotConsumed(String sku,
			CheckProductsStateInterface listener) {

		new ProductStateChecker(sku, listener).start();

	}

	public void consumeProduct(String sku) {
		new ConsumeProductThread(sku).start();
	}

	public void setPurchaseNotifier(PurchaseNotifier purchaseNotifier) {
		this.purchaseNotifier = purchaseNotifier;
	}

	public PurchaseNotifier getPurchaseNotifier() {
		return purchaseNotifier;
	}

}
