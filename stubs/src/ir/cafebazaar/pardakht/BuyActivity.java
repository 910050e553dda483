/*
 * Stand-in for the first store's (Bazaar's) buy screen. It ends unpaid (RESPONSE_CODE 1,
 * user cancelled) unless a test has called BillingStore.payNextPurchase(); then it records
 * the purchase and returns its data signed with the store's key.
 */
package ir.cafebazaar.pardakht;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.GeneralSecurityException;

public class BuyActivity extends Activity {
	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_SKU = "SKU";
	public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String purchaseData = BillingStore.buy(intent.getStringExtra(EXTRA_PACKAGE_NAME), intent.getStringExtra(EXTRA_SKU), intent.getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
		Intent result = new Intent();
		if (purchaseData == null) {
			result.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, result);
		} else {
			try {
				result.putExtra("INAPP_DATA_SIGNATURE", BillingStore.sign(purchaseData));
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			result.putExtra("RESPONSE_CODE", 0);
			result.putExtra("INAPP_PURCHASE_DATA", purchaseData);
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
