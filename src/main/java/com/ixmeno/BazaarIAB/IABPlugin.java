/*
 * Connects a Unity app to an in-app billing service bound through a BIND intent action, keeping
 * every result in static fields shared by the activity, its worker threads and the static methods
 * Unity calls. Init binds the service, and the connection callback sets serviceState; each
 * operation checks serviceState before starting a background thread. Workers query purchases or
 * SKU details, or consume a purchase, through mService, then notify the Bazaar_IABAndroidManager
 * object with UnitySendMessage. Unity then reads the lists through GetPurchasesData or
 * GetSkuDetails. Purchases start with startIntentSenderForResult under request code 1001 and
 * finish in onActivityResult, while failures go to errorMsg and state for Unity to poll.
 */
package com.ixmeno.BazaarIAB;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity doubles as the plugin, so the static methods Unity calls can reach Context methods
 * such as bindService and startIntentSenderForResult through instance.
 */
public class IABPlugin extends UnityPlayerActivity {
	static IABPlugin instance;

	/**
	 * Filled by RunGetSkuDetails from its semicolon-separated argument and emptied by ResetAll;
	 * GetAddedSkusArraySize reports its size.
	 */
	private final static ArrayList<String> skuList = new ArrayList<String>();
	// product detail from bazaar
	private static ArrayList<String> jsonResponseList = new ArrayList<String>();
	// product saled info
	private static ArrayList<String> purchaseDataList = new ArrayList<String>();

	private static String purchasingSku = "";
	private static String purchasedSkuToken = "";

	/**
	 * Set to 1 or 2 by the workers and onActivityResult, and reset to 0 only by ResetAll.
	 */
	private static int state = 0; // 0:idle,1 or 2:error exists

	private static int serviceState = 0; // 0:disconnected,1:connected
	private static String payLoad = "";
	private static String errorMsg = "null";
	private static String packageName = "";
	/**
	 * onServiceConnected is the only place serviceState becomes 1, so every operation is refused
	 * until the asynchronous bind completes; a disconnect drops mService and sends "false" to
	 * Unity.
	 */
	static ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			serviceState = 0;
			UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "ServiceConnection", "false");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			serviceState = 1;
			UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "ServiceConnection", "true");
		}
	};
	private static IInAppBillingService mService;

	/**
	 * Carries paging between getPurchases calls and is not reset by ResetAll; a finished loop
	 * leaves it null, and that null is what the next run passes first.
	 */
	private static String inAppContinutionToken = "";
	private static String continuationToken = "";

	static String _orderId = "";
	static String _productId = "";
	static String skusStr;

	@Override
	protected void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		if (instance == null) {
			instance = this;
		}

		// Every service call passes this name.
		packageName = getPackageName();
	}

	/**
	 * Call this first; the bind completes later, so until the callback runs, each operation only
	 * writes "service not connected" to errorMsg.
	 */
	public static void Init() {
		if (instance == null) {
			instance = new IABPlugin();
		}
		instance.bindService(new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND"), mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * ResetAll clears payLoad, so set it after any purchases, consume or SKU-details run and
	 * before PurchaseSku, which does not reset it.
	 */
	public static void SetPayLoad(String pay) {
		payLoad = pay;
	}

	// stage 1:Get purchases
	public static void RunGetPurchases() {
		if (IABPlugin.serviceState == 1) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clears the SKU-details results too, so fetching purchases discards what
						// GetSkuDetails would have returned.
						ResetAll();
						do {
							// Repeats until the service returns no continuation token; for
							// example, pages of 3 and 2 items give a list of 5.
							Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continuationToken);
							int response = ownedItems.getInt("RESPONSE_CODE");

							if (response == 0) {
								if (purchaseDataList.size() == 0) {
									// While the list is empty, the field is replaced by the
									// bundle's own list rather than appended to.
									purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								} else {
									purchaseDataList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
								}
								continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
							} else {
								state = 1;
								errorMsg = "RunGetPurchases:response is not 0,this is : " + response;
								break;
							}
						} while (continuationToken != null);
						// Unity receives the count as a string, such as "5", or "0" when nothing
						// is owned.
						if (purchaseDataList.size() == 0) {
							UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "GetPurchasesFinished", "0");
						} else {
							UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "GetPurchasesFinished", String.valueOf(purchaseDataList.size()));
						}
					} catch (Exception e) {
						state = 2;
						errorMsg = "RunGetPurchases:" + e.getMessage();
					}
				}
			});
			thread.start();
		} else {
			// When not connected, state is left unchanged and Unity gets no callback, so only
			// GetErrorMsg reveals the refusal.
			errorMsg = "RunGetPurchases:" + "service not connected";
		}
	}

	public static String[] GetPurchasesData() {
		return purchaseDataList.toArray(new String[purchaseDataList.size()]);
	}

	public static void ConsumePurchase(String productId) {
		if (serviceState == 1) {
			inAppContinutionToken = "";
			_productId = productId;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ResetAll();
						do {
							Bundle ownedItems = mService.getPurchases(3, packageName, "inapp", continuationToken);
							int response = ownedItems.getInt("RESPONSE_CODE");

							if (response == 0) {
								if (purchaseDataList.size() == 0) {
									purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								} else {
									purchaseDataList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
								}
								continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
							} else {
								break;
							}
						} while (continuationToken != null);
						// Stops at the first entry whose productId matches. Entries that fail to
						// parse are skipped, and errorMsg keeps the last such failure.
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							try {
								String purchaseData = purchaseDataList.get(i).toString();
								JSONObject object = new JSONObject(purchaseData);
								final String orderId = object.getString("orderId");
								final String productId = object.getString("productId");

								if (productId.equals(_productId)) {
									_orderId = orderId;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								errorMsg = "ConsumePurchase :" + e.getMessage();
							}

						}
						// Passes the matched orderId to consumePurchase and sends its integer
						// result as a string. If no entry matches, _orderId keeps its value from
						// an earlier call.
						UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "ConsumeSkuFinished", String.valueOf(mService.consumePurchase(3, packageName, _orderId)));
					} catch (RemoteException e) {
						e.printStackTrace();
						errorMsg = "ConsumePurchase :" + e.getMessage();
					}
				}
			});
			thread.start();
		} else {
			errorMsg = "ConsumePurchase : " + "service not connected";
		}
	}

	/**
	 * purchasingSku is stored even when the service is down, because onActivityResult reports it
	 * back to Unity on cancel or failure.
	 */
	public static void PurchaseSku(String sku) {
		purchasingSku = sku;
		if (serviceState == 1) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bundle buyIntentBundle = mService.getBuyIntent(3, packageName, purchasingSku, "inapp", payLoad);
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						// Request code 1001 is what onActivityResult matches to recognise this
						// purchase.
						instance.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = "PurchaseSku : " + e.getMessage();
						state = 1;
					}
				}
			});
			thread.start();
		} else {
			errorMsg = "PurchaseSku : " + "service not connected";
		}
	}

	/**
	 * Set only by a successful onActivityResult and cleared by ResetAll.
	 */
	public static String GetBoughtItemPurchaseToken() {
		return purchasedSkuToken;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 1001) {
				// A missing extra reads as 0 and takes the success branch.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				if (responseCode == 0) {
					JSONObject jo = new JSONObject(purchaseData);
					purchasedSkuToken = jo.getString("purchaseToken");
					UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "PurchaseSucceeded", purchasedSkuToken);
				} else if (responseCode == 1) {
					UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "PurchaseCancelled", purchasingSku);
					errorMsg = "onActivityResult : " + "BILLING_RESPONSE_RESULT_USER_CANCELED";
				} else if (responseCode == 3) {
					errorMsg = "onActivityResult: " + "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
				} else {
					UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "PurchaseFailed", purchasingSku);
					state = 1;
				}
			}
		} catch (Exception ex) {
			errorMsg = "onActivityResult : " + ex.getMessage();
			state = 1;
		}
	}

	public static int GetAddedSkusArraySize() {
		return skuList.size();
	}

	public static void RunGetSkuDetails(String skusStr) {
		IABPlugin.skusStr = skusStr;
		if (IABPlugin.serviceState == 1) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ResetAll();
						// For example, "a;b" adds a and b, while "a;" adds only a, because split
						// drops trailing empty strings.
						if (IABPlugin.skusStr.contains(";")) {
							String[] skus = IABPlugin.skusStr.split(";");
							for (int i = 0; i < skus.length; ++i) {
								skuList.add(skus[i]);
							}
						} else {
							skuList.add(IABPlugin.skusStr);
						}

						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
						Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
						if (skuDetails == null)
							errorMsg = "RunGetSkuDetails : skuDetails is null";

						int response = skuDetails.getInt("RESPONSE_CODE");
						// A non-zero response sends no message, so Unity waits for a callback that
						// does not come.
						if (response == 0) {
							jsonResponseList = skuDetails.getStringArrayList("DETAILS_LIST");
							UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "GetSkuDetailsFinished", "true");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Unity gets the exception text in place of "true", so the receiver must
						// treat anything but "true" as failure.
						UnityPlayer.UnitySendMessage("Bazaar_IABAndroidManager", "GetSkuDetailsFinished", e.toString());
					}
				}
			});
			thread.start();
		} else {
			errorMsg = "RunGetSkuDetails : " + "service not connected";
		}
	}

	public static String[] GetSkuDetails() {
		return jsonResponseList.toArray(new String[jsonResponseList.size()]);
	}

	/**
	 * Removes a fixed unit string and two kinds of separator, maps each of ten escaped digit
	 * characters to the ASCII digit shown, then strips spaces.
	 */
	private static final String getEnglishNumber(String persianNumber) {
		String originalText = persianNumber;
		originalText = originalText.replace("\u0631\u06cc\u0627\u0644", "");
		originalText = originalText.replace("\u060c", "");
		originalText = originalText.replace(",", "");
		originalText = originalText.replace("\u06f1", "1");
		originalText = originalText.replace("\u06f2", "2");
		originalText = originalText.replace("\u06f3", "3");
		originalText = originalText.replace("\u06f4", "4");
		originalText = originalText.replace("\u06f5", "5");
		originalText = originalText.replace("\u06f6", "6");
		originalText = originalText.replace("\u06f7", "7");
		originalText = originalText.replace("\u06f8", "8");
		originalText = originalText.replace("\u06f9", "9");
		originalText = originalText.replace("\u06f0", "0");
		originalText = originalText.replace(" ", "");
		originalText = originalText.trim();
		return originalText;
	}

	public static String GetErrorMsg() {
		return errorMsg;
	}

	public static int GetState() {
		return state;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding here ties the service's lifetime to this activity; serviceState drops to 0 so
		// later calls are refused.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
			serviceState = 0;
		}
	}

	private static void UnbindService() {
		if (mServiceConn != null) {
			// Goes through instance because a static method has no Context of its own.
			instance.unbindService(mServiceConn);
			serviceState = 0;
		}
	}

	/**
	 * Leaves continuationToken, _orderId, _productId and serviceState untouched, so these carry
	 * over between runs.
	 */
	private static void ResetAll() {
		state = 0;
		payLoad = "";
		errorMsg = "null";
		purchaseDataList.clear();
		skuList.clear();
		jsonResponseList.clear();
		purchasingSku = "";
		purchasedSkuToken = "";
	}

}
