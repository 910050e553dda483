/*
 * Drives the second store's bridge by name through GameHost, as the game's scripts do, and checks
 * both what each call returns and the Unity messages it leaves behind. Those messages are
 * addressed to "IranAppsIabObject." plus a callback name, and carry a JSON body that lastJson
 * parses. Before each test, IranAppsStore is reset and a new host is started. Most tests connect
 * first and then buy, consume, query or log in. A buy succeeds after IranAppsStore.payNextPurchase
 * and fails without it.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixmeno.BazaarIAB.IABPlugin;

import ir.quavilin.iranapps.billing.helper.util.InAppError;
import ir.quavilin.iranapps.billing.helper.util.InAppHelper;
import ir.quavilin.iranapps.billing.unityhelper.IranAppsBillingActivity;
import ir.quavilin.iranapps.store.IranAppsStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The second store's bridge, called as the game's scripts call it, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IranAppsUnityBillingHelperTest {
	/**
	 * Every recorded message for this bridge starts with this prefix; lastJson appends the
	 * callback name and ": " to it.
	 */
	static final String TO = "IranAppsIabObject.";
	GameHost host;

	@Before
	public void startGame() throws Exception {
		// Resets the store before the host starts, so each test begins from the store's reset
		// state rather than from the purchases and connection of an earlier test.
		IranAppsStore.reset();
		host = GameHost.start(false);
	}

	/**
	 * The whole last message is the assertion text, so a mismatch shows it. For example,
	 * "IranAppsIabObject.OnIabServiceConnectionStatus: {\"status\":0}" with callback
	 * "OnIabServiceConnectionStatus" parses to {"status":0}.
	 */
	JSONObject lastJson(String callback) throws Exception {
		assertTrue(host.lastMessage(), host.lastMessage().startsWith(TO + callback + ": "));
		return new JSONObject(host.lastMessage().substring((TO + callback + ": ").length()));
	}

	/**
	 * host.call leaves the connection made when it returns, unlike GameStart.call, which the first
	 * test shows still pending until host.settle().
	 */
	void connect() throws Exception {
		host.call("IranAppsUnityBillingHelper.setupInAppBilling");
	}

	/**
	 * Pays first so the buy succeeds, then sends payload "level-3" and "true";
	 * paidBuySucceedsWithThePurchase reads these back as developerPayload and consumable.
	 */
	JSONObject buyPaid(String productId) throws Exception {
		IranAppsStore.payNextPurchase();
		host.call("IranAppsUnityBillingHelper.buyProduct", productId, "level-3", "true");
		return lastJson("OnIabBuyProductStatus").getJSONObject("item").getJSONObject("purchaseData");
	}

	@Test
	public void setupConnectsOnceAndCallsWaitForTheConnection() throws Exception {
		// Before any setup, billing is reported as not supported.
		assertEquals(false, host.call("IranAppsUnityBillingHelper.isBillingSupported"));
		// GameStart.call does not settle, so the connection made here is still pending for the
		// next two calls.
		assertEquals(0, GameStart.call("IranAppsUnityBillingHelper.setupInAppBilling"));
		// not settled yet: the connection is still on its way
		assertEquals(-1, GameStart.call("IranAppsUnityBillingHelper.getPurchases"));
		assertEquals(false, GameStart.call("IranAppsUnityBillingHelper.isConnectedToService"));
		host.settle();
		// Settling delivers exactly one message: connection status 0.
		assertEquals(Arrays.asList(TO + "OnIabServiceConnectionStatus: {\"status\":0}"), host.unityMessages);
		// A second setup on a live connection returns -4 and sends no further message, so the
		// count stays at 1 below.
		assertEquals(-4, host.call("IranAppsUnityBillingHelper.setupInAppBilling"));
		assertEquals(true, host.call("IranAppsUnityBillingHelper.isBillingSupported"));
		assertEquals(true, host.call("IranAppsUnityBillingHelper.isConnectedToService"));
		assertEquals(1, host.unityMessages.size());
	}

	@Test
	public void disposeEndsItAndTheNextStartsAfresh() throws Exception {
		connect();
		Object first = host.call("IranAppsUnityBillingHelper.getInstance");
		// Dispose disconnects and drops the instance: getInstance then returns a new object, and a
		// fresh setup returns 0 and reconnects.
		host.call("IranAppsUnityBillingHelper.dispose");
		assertEquals(false, host.call("IranAppsUnityBillingHelper.isConnectedToService"));
		assertNotSame(first, host.call("IranAppsUnityBillingHelper.getInstance"));
		assertEquals(0, host.call("IranAppsUnityBillingHelper.setupInAppBilling"));
		assertEquals(0, lastJson("OnIabServiceConnectionStatus").getInt("status"));
		assertEquals(true, host.call("IranAppsUnityBillingHelper.isConnectedToService"));
	}

	@Test
	public void loginSignsInForTheGamesHelper() throws Exception {
		connect();
		// The bridge reports 2 before login and 0 after it.
		assertEquals(2, host.call("IranAppsUnityBillingHelper.isUserLoggedIn"));
		assertEquals(0, host.call("IranAppsUnityBillingHelper.loginUser"));
		assertEquals(true, lastJson("OnIabLoginStatus").getBoolean("success"));
		assertEquals(0, host.call("IranAppsUnityBillingHelper.isUserLoggedIn"));
		// Login runs through the bridge's own activity, which finishes and leaves the game's
		// IABPlugin on top.
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void unpaidBuyFailsWithTheError() throws Exception {
		connect();
		// The call itself returns 0 even though the buy fails. The failure arrives by callback,
		// with error code 1.
		assertEquals(0, host.call("IranAppsUnityBillingHelper.buyProduct", "coins_500", "level-3", "true"));
		JSONObject result = lastJson("OnIabBuyProductStatus");
		assertEquals(false, result.getBoolean("success"));
		assertEquals(1, result.getJSONObject("error").getInt("code"));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void paidBuySucceedsWithThePurchase() throws Exception {
		connect();
		JSONObject purchase = buyPaid("coins_500");
		assertEquals(true, lastJson("OnIabBuyProductStatus").getBoolean("success"));
		// lastJson parses the same last message again, so both checks read one purchase result.
		assertEquals(true, lastJson("OnIabBuyProductStatus").getJSONObject("item").getBoolean("consumable"));
		assertEquals("coins_500", purchase.getString("productId"));
		assertEquals("level-3", purchase.getString("developerPayload"));
	}

	@Test
	public void failedConnectionInTheActivityFailsItsOperationOnce() throws Exception {
		connect();
		// the activity's own helper cannot reach the store: it never connects and says so
		GameHost.application().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					// Only onActivityPostCreated for the bridge's activity is acted on. Every
					// callback method returns void, so returning null is correct for the rest.
					if (method.getName().equals("onActivityPostCreated") && args[0] instanceof IranAppsBillingActivity) {
						// Destroys the helper the activity holds in its private "helper" field, so
						// no real connection can answer, then reports the failure as the
						// activity's own callback would.
						ReflectionHelpers.<InAppHelper>getField(args[0], "helper").onActivityDestroy();
						((IranAppsBillingActivity) args[0]).onCantConnectToIABService(InAppError.LOCAL_CANT_CONNECT_TO_IAB_SERVICE);
					}
					return null;
				}));
		host.call("IranAppsUnityBillingHelper.buyProduct", "coins_500", "level-3", "true");
		host.call("IranAppsUnityBillingHelper.loginUser");
		// Three messages: the earlier connection status, one failed buy and one failed login, each
		// with code -1 and none repeated.
		assertEquals(3, host.unityMessages.size());
		String buy = host.unityMessages.get(1);
		assertTrue(buy, buy.startsWith(TO + "OnIabBuyProductStatus: {\"success\":false,\"error\":{\"code\":-1,"));
		assertEquals(-1, lastJson("OnIabLoginStatus").getJSONObject("error").getInt("code"));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void getPurchasesGivesTheOwnedPurchases() throws Exception {
		connect();
		// The token of a paid purchase must come back in the owned-purchases list.
		String token = buyPaid("no_ads").getString("purchaseToken");
		host.call("IranAppsUnityBillingHelper.getPurchases");
		JSONObject result = lastJson("OnIabGetPurchasesStatus");
		assertEquals(1, result.getJSONArray("data").length());
		assertEquals(token, result.getJSONArray("data").getJSONObject(0).getString("purchaseToken"));
	}

	@Test
	public void consumeTakesAnOwnedPurchaseOnce() throws Exception {
		connect();
		String token = buyPaid("coins_500").getString("purchaseToken");
		host.call("IranAppsUnityBillingHelper.consumeProduct", token);
		assertEquals(0, lastJson("OnIabConsumeStatus").getInt("status"));
		// Consuming the same token again yields status 1 instead of 0.
		host.call("IranAppsUnityBillingHelper.consumeProduct", token);
		assertEquals(1, lastJson("OnIabConsumeStatus").getInt("status"));
	}

	@Test
	public void skuDetailsGivesTheKnownProducts() throws Exception {
		connect();
		// An unknown id in the comma-separated list is dropped and the order of the known ones is
		// kept. Here that gives two products, the second being no_ads with its price.
		host.call("IranAppsUnityBillingHelper.getSkuDetails", "coins_500,unknown,no_ads");
		JSONObject result = lastJson("OnIabGetSkuStatus");
		assertEquals(2, result.getJSONArray("products").length());
		assertEquals("coins_500", result.getJSONArray("products").getJSONObject(0).getString("productId"));
		assertEquals("30,000 Rials", result.getJSONArray("products").getJSONObject(1).getString("price"));
	}
}
