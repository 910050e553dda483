/*
 * Exposes in-app billing to Unity as one lazily created shared instance whose public methods the
 * game calls. Results come back as Gson-serialized JSON sent by UnitySendMessage to the
 * IranAppsIabObject game object. setupInAppBilling creates an InAppHelper on the current Unity
 * activity with this instance as listener, and the connection callbacks set or clear the active
 * flag. Until a connection succeeds, the request methods return
 * PREMATURE_RETURN_HELPER_NOT_INSTANTIATED. Consume, purchase listing and SKU queries run directly
 * on this helper, while buy and login start IranAppsBillingActivity, which reports back through
 * the onBuy and onLogin methods here. dispose releases the helper and resets the shared state.
 */
package ir.quavilin.iranapps.billing.unityhelper;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import ir.quavilin.iranapps.billing.helper.interfaces.ConsumeListener;
import ir.quavilin.iranapps.billing.helper.interfaces.PurchasesListener;
import ir.quavilin.iranapps.billing.helper.interfaces.SkuDetailListener;
import ir.quavilin.iranapps.billing.helper.model.Product;
import ir.quavilin.iranapps.billing.helper.model.PurchaseData;
import ir.quavilin.iranapps.billing.helper.model.PurchaseItem;
import ir.quavilin.iranapps.billing.helper.util.InAppError;
import ir.quavilin.iranapps.billing.helper.util.InAppHelper;
import ir.quavilin.iranapps.billing.unityhelper.result.IabBuyResult;
import ir.quavilin.iranapps.billing.unityhelper.result.IabConnectionResult;
import ir.quavilin.iranapps.billing.unityhelper.result.IabConsumeResult;
import ir.quavilin.iranapps.billing.unityhelper.result.IabGetPurchasesResult;
import ir.quavilin.iranapps.billing.unityhelper.result.IabGetSkuResult;
import ir.quavilin.iranapps.billing.unityhelper.result.IabLoginResult;

import java.util.ArrayList;
import java.util.Arrays;

public class IranAppsUnityBillingHelper implements InAppHelper.InAppHelperListener, ConsumeListener, PurchasesListener, SkuDetailListener{

	/**
	 * Integer codes returned synchronously to the caller; the actual outcome of a request arrives
	 * later through the matching callback message.
	 */
	public static final int PREMATURE_RETURN_HELPER_NOT_INSTANTIATED = -1;
	public static final int PREMATURE_RETURN_HELPER_ALREADY_INSTANTIATED = -4;
	public static final int PREMATURE_RETURN_OK = 0;
	
	/**
	 * Unity receives each result by invoking the method named here on this game object, with the
	 * JSON string as its argument.
	 */
	public static final String GAME_OBJECT = "IranAppsIabObject";
	public static final String CALLBACK_LOGIN_STATUS = "OnIabLoginStatus";
	public static final String CALLBACK_BUY_PRODUCT_STATUS = "OnIabBuyProductStatus";
	public static final String CALLBACK_IAB_SERVICE_CONNECTION = "OnIabServiceConnectionStatus";
	public static final String CALLBACK_CONSUME_STATUS = "OnIabConsumeStatus";
	public static final String CALLBACK_GET_SKU_STATUS = "OnIabGetSkuStatus";
	public static final String CALLBACK_GET_PURCHASES_STATUS = "OnIabGetPurchasesStatus";

	private static IranAppsUnityBillingHelper instance;

	private static Gson gson;
	
	public  Activity gamesActivity;
		
	private InAppHelper helper;
	

	/**
	 * Creates the Gson instance and captures UnityPlayer.currentActivity only on first use or
	 * after dispose cleared them; later calls return the same object without refreshing the
	 * activity.
	 */
	public static IranAppsUnityBillingHelper getInstance() {
		if (instance == null) {
			gson = new Gson();
			instance = new IranAppsUnityBillingHelper();
			instance.gamesActivity = UnityPlayer.currentActivity;

		}
		return instance;
	}
	
	/**
	 * True only between a successful connection and the next failure, lost connection or dispose;
	 * the request methods check it before touching the helper.
	 */
	private boolean active;
	
	protected void setActive() {
		active = true;
	}
	
	protected void setInactive() {
		active = false;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Returns OK while a connection is still pending, so calling this twice before connecting
	 * releases the first helper and builds a second one.
	 */
	public int setupInAppBilling() {
		if (!isActive()) {
			if (helper != null)
				helper.onActivityDestroy();
			// The helper reports its connection to this instance, which is what sets the active
			// flag; until then requests are refused.
			helper = new InAppHelper(instance.gamesActivity, this);
			return PREMATURE_RETURN_OK;
		}
		return PREMATURE_RETURN_HELPER_ALREADY_INSTANTIATED;
	}

	public void dispose() {
		// Does nothing when no helper exists. The helper and static state are cleared only if
		// releasing the helper does not throw; an exception is ignored and leaves them set, though
		// the instance is already inactive.
		if (helper != null) {
			setInactive();
			try {
				helper.onActivityDestroy();
				helper = null;
				
				gson = null;
				if (instance != null) {
					instance.gamesActivity = null;
					instance = null;
				}
			} catch (Exception e) {
			}			
		}
	}

	/**
	 * Buy and login run in IranAppsBillingActivity, which creates its own helper, so these intents
	 * carry everything it needs as extras.
	 */
	protected Intent getBuyIntent(String productId, String developerPayload, boolean consumable) {
		Intent i = new Intent(IranAppsUnityBillingHelper.this.gamesActivity, IranAppsBillingActivity.class);
		i.putExtra(IranAppsBillingActivity.BUNDLE_KEY_OPERATION, IranAppsBillingActivity.OPERATION_BUY);
		i.putExtra(IranAppsBillingActivity.BUNDLE_KEY_PRODUCT_ID, productId);
		i.putExtra(IranAppsBillingActivity.BUNDLE_KEY_DEVELOPER_PAYLOAD, developerPayload);
		i.putExtra(IranAppsBillingActivity.BUNDLE_KEY_CONSUMABLE, consumable);
		return i;
	}

	protected Intent getLoginIntent() {
		Intent i = new Intent(IranAppsUnityBillingHelper.this.gamesActivity, IranAppsBillingActivity.class);
		i.putExtra(IranAppsBillingActivity.BUNDLE_KEY_OPERATION, IranAppsBillingActivity.OPERATION_LOGIN);
		return i;
	}

	public int buyProduct(String productId, String developerPayload, boolean consumable) {
		if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		}		
		// Returns OK as soon as the activity is started; the purchase result arrives later on
		// OnIabBuyProductStatus.
		gamesActivity.startActivity(getBuyIntent(productId, developerPayload, consumable));
		
		return PREMATURE_RETURN_OK;
	}

	public int consumeProduct(String purchaseToken) {
		if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		}
		helper.consumeProduct(purchaseToken, this);
		return PREMATURE_RETURN_OK;
	}

	public int getPurchases() {
		if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		}
		helper.getPurchases(this);
		return PREMATURE_RETURN_OK;
	}

	public int getSkuDetails(String skuList) {

		if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		}
		// Splits the comma-separated list without trimming: "coins,gems" becomes [coins, gems],
		// while "coins, gems" yields " gems" with a leading space.
		helper.getSkuDetails(new ArrayList<String>(Arrays.asList(skuList.split(","))), this);
		return PREMATURE_RETURN_OK;
	}

	public boolean isBillingSupported() {
		// Returns false without touching the helper when inactive, since before setup the helper
		// may be null.
		if (this.isActive()) {
			return helper.isBillingSupported();
		} else {
			return false;
		}
		
	}

	public boolean isConnectedToService() {
		if (this.isActive()) {
			return helper.isConnectedToService();
		} else {
			return false;
		}
	}

	public int loginUser() {
		if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		}
		gamesActivity.startActivity(getLoginIntent());
		return PREMATURE_RETURN_OK;
	}

	public int isUserLoggedIn() {
		// A missing helper and an unconnected one both give -1, so the caller cannot tell them
		// apart.
		if (helper == null) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		} else if (!isActive()) {
			return PREMATURE_RETURN_HELPER_NOT_INSTANTIATED;
		} else {
			// 0: logged in, 2: not logged in, 4: login state could not be read
			try {
				return helper.isUserLogin() ? 0 : 2;
			} catch (Exception e) {
				return 4;
			}
		}
	}



	@Override
	public void onConnectedToIABService() {
		// Sets the flag before messaging Unity, so a game that issues requests in response to this
		// message finds the instance active.
		setActive();
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_IAB_SERVICE_CONNECTION, gson.toJson(IabConnectionResult.createSuccess()));
	}

	@Override
	public void onCantConnectToIABService(InAppError error) {
		setInactive();
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_IAB_SERVICE_CONNECTION, gson.toJson(IabConnectionResult.createFailed(error)));
	}

	@Override
	public void onConnectionLost() {
		setInactive();
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_IAB_SERVICE_CONNECTION, gson.toJson(IabConnectionResult.createConnectionLost()));
	}

	/**
	 * These four are not listener overrides; IranAppsBillingActivity calls them to relay the
	 * results from its own helper.
	 */
	public void onBuyProductSucceed(PurchaseItem purchaseItem) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_BUY_PRODUCT_STATUS, gson.toJson(IabBuyResult.createSuccess(purchaseItem)));
	}

	public void onBuyProductFailed(InAppError error) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_BUY_PRODUCT_STATUS, gson.toJson(IabBuyResult.createFailed(error)));
	}

	public void onLoginSucceed() {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_LOGIN_STATUS, gson.toJson(IabLoginResult.createSuccess()));
	}

	public void onLoginFailed(InAppError error) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_LOGIN_STATUS, gson.toJson(IabLoginResult.createFailed(error)));

	}
	

	@Override
	public void onConsumeSucceed() {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_CONSUME_STATUS, gson.toJson(IabConsumeResult.createSuccess()));
	}

	@Override
	public void onItemNotOwned() {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_CONSUME_STATUS, gson.toJson(IabConsumeResult.createNotOwned()));
	}

	@Override
	public void onConsumeFailed(InAppError error) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_CONSUME_STATUS, gson.toJson(IabConsumeResult.createFailed(error)));
	}

	@Override
	public void onGotPurchases(ArrayList<PurchaseData> purchases, String continuationToken) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_GET_PURCHASES_STATUS, gson.toJson(IabGetPurchasesResult.createSuccess(purchases, continuationToken)));
	}

	@Override
	public void onFailedGettingPurchases(InAppError error) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_GET_PURCHASES_STATUS, gson.toJson(IabGetPurchasesResult.createFailed(error)));
	}

	@Override
	public void onGotSkus(ArrayList<Product> skus) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_GET_SKU_STATUS, gson.toJson(IabGetSkuResult.createSuccess(skus)));
	}

	@Override
	public void onFailedGettingSkus(InAppError error) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_GET_SKU_STATUS, gson.toJson(IabGetSkuResult.createFailed(error)));
	}



}
