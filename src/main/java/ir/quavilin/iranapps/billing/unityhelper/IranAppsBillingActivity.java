/*
 * Runs a single buy or login operation for the Unity bridge as a short-lived activity that owns
 * its own InAppHelper. onCreate reads the operation from the launching intent's extras; for a buy
 * it also reads the product id, payload and consumable flag. It then builds the helper with this
 * activity as listener. Once the helper reports a connection, the chosen operation starts. Every
 * success or failure, including a failed or lost connection, goes to the
 * IranAppsUnityBillingHelper singleton and the activity finishes.
 */
package ir.quavilin.iranapps.billing.unityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ir.quavilin.iranapps.billing.helper.interfaces.BuyProductListener;
import ir.quavilin.iranapps.billing.helper.interfaces.LoginListener;
import ir.quavilin.iranapps.billing.helper.model.PurchaseItem;
import ir.quavilin.iranapps.billing.helper.util.InAppError;
import ir.quavilin.iranapps.billing.helper.util.InAppHelper;

public class IranAppsBillingActivity extends Activity implements InAppHelper.InAppHelperListener, BuyProductListener, LoginListener {
	/**
	 * Extras keys and operation values shared with IranAppsUnityBillingHelper, which builds the
	 * launching intents with them.
	 */
	public final static String BUNDLE_KEY_OPERATION = "IAB_OPERATION";

	public final static String OPERATION_BUY = "OPERATION_BUY";
	public final static String BUNDLE_KEY_PRODUCT_ID = "PRODUCT_ID";
	public final static String BUNDLE_KEY_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public final static String BUNDLE_KEY_CONSUMABLE = "CONSUMABLE";

	public final static String OPERATION_LOGIN = "OPERATION_LOGIN";


	String operation;
	String developerPayload;
	String productId;  
	boolean consumable;

	InAppHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		operation = getIntent().getExtras().getString(BUNDLE_KEY_OPERATION);
		// Buy details are read only for a buy; for login they stay null and false.
		if (OPERATION_BUY.equals(operation)){
			productId = getIntent().getExtras().getString(BUNDLE_KEY_PRODUCT_ID);
			developerPayload = getIntent().getExtras().getString(BUNDLE_KEY_DEVELOPER_PAYLOAD);
			consumable = getIntent().getExtras().getBoolean(BUNDLE_KEY_CONSUMABLE);
		}
		helper = new InAppHelper(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper whenever the activity ends, including after each finish() in the
		// callbacks below.
		helper.onActivityDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the helper, since it was created against this activity.
		helper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConnectedToIABService() {
		if (OPERATION_BUY.equals(operation)){
			helper.buyProduct(productId, developerPayload, consumable, this);
		} else {
			helper.loginUser(this);
		}

	}
	


	@Override
	public void onCantConnectToIABService(InAppError error) {
		failedOperationOnServiceConnection(error);
	}

	@Override
	public void onConnectionLost() {
		failedOperationOnServiceConnection(InAppError.LOCAL_CANT_CONNECT_TO_IAB_SERVICE);
	}

	/**
	 * Reports a connection problem through the failure callback of the pending operation, so Unity
	 * receives it on the buy or login channel rather than the connection channel.
	 */
	private void failedOperationOnServiceConnection(InAppError error) {
		if (OPERATION_BUY.equals(operation)){
			IranAppsBillingActivity.this.onBuyProductFailed(error);
		} else {
			IranAppsBillingActivity.this.onLoginFailed(error);
		}
		finish();
	}

	@Override
	public void onLoginSucceed() {
		IranAppsUnityBillingHelper.getInstance().onLoginSucceed();
		finish();
	}

	@Override
	public void onLoginFailed(InAppError error) {
		IranAppsUnityBillingHelper.getInstance().onLoginFailed(error);
		finish();
	}

	@Override
	public void onBuyProductSucceed(PurchaseItem purchaseItem) {
		IranAppsUnityBillingHelper.getInstance().onBuyProductSucceed(purchaseItem);
		finish();	
	}

	@Override
	public void onBuyProductFailed(InAppError error) {
		IranAppsUnityBillingHelper.getInstance().onBuyProductFailed(error);
		finish();
	}

}
