/*
 * Stand-in for the first store's (Bazaar's) billing service, bound with the action
 * "ir.cafebazaar.pardakht.InAppBillingService.BIND". It answers from the shared catalog and
 * BillingStore; a buy goes through BuyActivity, the store's buy screen.
 */
package ir.cafebazaar.pardakht;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import stores.StoreCatalog;

public class InAppBillingService extends Service {
	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			// This stub ignores apiVersion and type and fills only INAPP_PURCHASE_DATA_LIST,
			// unlike the Play-style billing service, which returns only purchases of the type
			// asked for and also fills INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", BillingStore.purchases(packageName));
			bundle.putString("INAPP_CONTINUATION_TOKEN", null);
			return bundle;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				Map<String, String> product = StoreCatalog.find(sku);
				if (product != null) {
					Map<String, String> detail = new LinkedHashMap<String, String>(product);
					detail.put("type", type);
					details.add(new JSONObject(detail).toString());
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			if (StoreCatalog.find(sku) == null) {
				// BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
				bundle.putInt("RESPONSE_CODE", 4);
				return bundle;
			}
			Intent intent = new Intent(InAppBillingService.this, BuyActivity.class);
			intent.putExtra(BuyActivity.EXTRA_PACKAGE_NAME, packageName);
			intent.putExtra(BuyActivity.EXTRA_SKU, sku);
			intent.putExtra(BuyActivity.EXTRA_DEVELOPER_PAYLOAD, developerPayload);
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// 0: consumed, 8: BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
			return BillingStore.consume(packageName, purchaseToken) ? 0 : 8;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
