/*
 * Stand-in for the second store's (IranApps') in-app helper. It "connects" to the store and
 * answers every call from IranAppsStore and the shared catalog, reporting each result on the
 * main looper as the real service connection would. Buys end unpaid (USER_CANCELED) unless
 * a test has called IranAppsStore.payNextPurchase().
 */
package ir.quavilin.iranapps.billing.helper.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import ir.quavilin.iranapps.billing.helper.interfaces.BuyProductListener;
import ir.quavilin.iranapps.billing.helper.interfaces.ConsumeListener;
import ir.quavilin.iranapps.billing.helper.interfaces.LoginListener;
import ir.quavilin.iranapps.billing.helper.interfaces.PurchasesListener;
import ir.quavilin.iranapps.billing.helper.interfaces.SkuDetailListener;
import ir.quavilin.iranapps.billing.helper.model.Product;
import ir.quavilin.iranapps.billing.helper.model.PurchaseData;
import ir.quavilin.iranapps.billing.helper.model.PurchaseItem;
import ir.quavilin.iranapps.store.IranAppsStore;

import java.util.ArrayList;
import java.util.Map;

import stores.StoreCatalog;

public class InAppHelper {
	public interface InAppHelperListener {
		void onConnectedToIABService();

		void onCantConnectToIABService(InAppError error);

		void onConnectionLost();
	}

	private final Handler handler;
	private boolean connected;

	public InAppHelper(Activity activity, final InAppHelperListener listener) {
		handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				listener.onConnectedToIABService();
			}
		});
	}

	public boolean isBillingSupported() {
		return connected;
	}

	public boolean isConnectedToService() {
		return connected;
	}

	public boolean isUserLogin() {
		return IranAppsStore.isSignedIn();
	}

	public void loginUser(final LoginListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				IranAppsStore.signIn();
				listener.onLoginSucceed();
			}
		});
	}

	public void buyProduct(final String productId, final String developerPayload, final boolean consumable, final BuyProductListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (StoreCatalog.find(productId) == null) {
					listener.onBuyProductFailed(InAppError.ITEM_UNAVAILABLE);
					return;
				}
				PurchaseData purchase = IranAppsStore.buy(productId, developerPayload);
				if (purchase == null) {
					listener.onBuyProductFailed(InAppError.USER_CANCELED);
				} else {
					listener.onBuyProductSucceed(new PurchaseItem(purchase, consumable));
				}
			}
		});
	}

	public void consumeProduct(final String purchaseToken, final ConsumeListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (IranAppsStore.consume(purchaseToken)) {
					listener.onConsumeSucceed();
				} else {
					listener.onItemNotOwned();
				}
			}
		});
	}

	public void getPurchases(final PurchasesListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGotPurchases(IranAppsStore.purchases(), null);
			}
		});
	}

	public void getSkuDetails(final ArrayList<String> skus, final SkuDetailListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<Product> products = new ArrayList<Product>();
				for (String sku : skus) {
					Map<String, String> product = StoreCatalog.find(sku);
					if (product != null) {
						products.add(new Product(sku, product.get("title"), product.get("description"), product.get("price")));
					}
				}
				listener.onGotSkus(products);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The stand-in store takes a buy or a sign-in without a screen of its own, so no
		// result of this helper's ever comes back here.
	}

	/** Unbinds: nothing more is reported to the listeners. */
	public void onActivityDestroy() {
		handler.removeCallbacksAndMessages(null);
		connected = false;
	}
}
