/*
 * Tests IABPlugin through GameHost: each test starts from BillingStore.reset and a fresh host,
 * calls the plug-in by method name as the game's scripts would, and checks the messages sent to
 * Unity, the getters' answers and which activity is on top. BillingStore.payNextPurchase makes the
 * next purchase screen pay; without it the purchase comes back cancelled. The tests show that
 * every call before Init only records an error, so each other test begins with Init.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.ixmeno.BazaarIAB.IABPlugin;

import ir.cafebazaar.pardakht.BillingStore;
import ir.cafebazaar.pardakht.InAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The first store's plug-in, called as the game's scripts call it, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IABPluginTest {
	/**
	 * Each expected message starts with this prefix followed by the callback name and its value.
	 */
	static final String TO = "Bazaar_IABAndroidManager.";
	GameHost host;

	@Before
	public void startGame() {
		// Reset before GameHost.start binds the billing service, so each test starts from the
		// store's reset state.
		BillingStore.reset();
		host = GameHost.start(false);
	}

	String buyPaid(String sku) throws Exception {
		BillingStore.payNextPurchase();
		host.call("IABPlugin.PurchaseSku", sku);
		// Keeps what follows the success prefix in the last message, the purchase token.
		return host.lastMessage().substring((TO + "PurchaseSucceeded: ").length());
	}

	@Test
	public void initConnectsAndReportsTheLostConnection() throws Exception {
		host.call("IABPlugin.Init");
		assertEquals(Arrays.asList(TO + "ServiceConnection: true"), host.unityMessages);
		// Plays the system dropping the connection by calling the first bound connection's
		// onServiceDisconnected directly, then settles so the plug-in's message is recorded.
		shadowOf(GameHost.application()).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName(host.top(), InAppBillingService.class));
		host.settle();
		assertEquals(TO + "ServiceConnection: false", host.lastMessage());
		host.call("IABPlugin.RunGetPurchases");
		// With the connection gone, the call sends nothing and leaves an error naming itself.
		assertEquals("RunGetPurchases:service not connected", host.call("IABPlugin.GetErrorMsg"));
	}

	@Test
	public void skuDetailsGivesTheKnownIds() throws Exception {
		host.call("IABPlugin.Init");
		// unknown is not a known id, so two of the three come back, in the order requested.
		host.call("IABPlugin.RunGetSkuDetails", "coins_500;unknown;no_ads");
		assertEquals(TO + "GetSkuDetailsFinished: true", host.lastMessage());
		String[] details = (String[]) host.call("IABPlugin.GetSkuDetails");
		assertEquals(2, details.length);
		assertEquals("coins_500", new JSONObject(details[0]).getString("productId"));
		assertEquals("No Ads", new JSONObject(details[1]).getString("title"));

		// A second request replaces the earlier list: one id gives one entry.
		host.call("IABPlugin.RunGetSkuDetails", "coins_2000");
		details = (String[]) host.call("IABPlugin.GetSkuDetails");
		assertEquals(1, details.length);
		assertEquals("15,000 Rials", new JSONObject(details[0]).getString("price"));
	}

	@Test
	public void unpaidPurchaseIsCancelled() throws Exception {
		host.call("IABPlugin.Init");
		host.call("IABPlugin.SetPayLoad", "level-3");
		host.call("IABPlugin.PurchaseSku", "coins_500");
		assertEquals(TO + "PurchaseCancelled: coins_500", host.lastMessage());
		// After a cancel the bought token is empty and the game's activity is on top again, so the
		// purchase screen closed.
		assertEquals("", host.call("IABPlugin.GetBoughtItemPurchaseToken"));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void paidPurchaseSucceedsWithItsToken() throws Exception {
		host.call("IABPlugin.Init");
		String token = buyPaid("coins_500");
		// The token doubles as the failure message.
		assertTrue(token, token.length() > 0);
		assertEquals(token, host.call("IABPlugin.GetBoughtItemPurchaseToken"));
	}

	@Test
	public void storesOtherCodesFailThePurchaseAndBillingUnavailableIsOnlyAnError() throws Exception {
		host.call("IABPlugin.Init");
		host.call("IABPlugin.PurchaseSku", "no_ads");
		int sent = host.unityMessages.size();
		Activity game = host.top();
		// the buy screen's answers that the stand-in never gives, handed back as Android would
		shadowOf(game).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 3));
		host.settle();
		// An unchanged message count shows code 3 sent nothing.
		assertEquals(sent, host.unityMessages.size());
		assertEquals("onActivityResult: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", host.call("IABPlugin.GetErrorMsg"));
		assertEquals(0, host.call("IABPlugin.GetState"));

		shadowOf(game).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
		host.settle();
		assertEquals(TO + "PurchaseFailed: no_ads", host.lastMessage());
		assertEquals(1, host.call("IABPlugin.GetState"));
	}

	@Test
	public void getPurchasesCountsAndGivesThePurchases() throws Exception {
		host.call("IABPlugin.Init");
		host.call("IABPlugin.SetPayLoad", "level-3");
		// The payload set before both purchases comes back in the first purchase's
		// developerPayload.
		String token = buyPaid("coins_500");
		buyPaid("no_ads");
		host.call("IABPlugin.RunGetPurchases");
		assertEquals(TO + "GetPurchasesFinished: 2", host.lastMessage());
		JSONObject first = new JSONObject(((String[]) host.call("IABPlugin.GetPurchasesData"))[0]);
		assertEquals("coins_500", first.getString("productId"));
		assertEquals(token, first.getString("purchaseToken"));
		assertEquals("level-3", first.getString("developerPayload"));
	}

	@Test
	public void consumeTakesTheOwnedPurchaseOfThatProduct() throws Exception {
		host.call("IABPlugin.Init");
		buyPaid("coins_500");
		buyPaid("no_ads");
		// The first consume of no_ads answers 0; a second, with nothing of that product owned,
		// answers 8 and leaves coins_500 as the only purchase.
		host.call("IABPlugin.ConsumePurchase", "no_ads");
		assertEquals(TO + "ConsumeSkuFinished: 0", host.lastMessage());
		host.call("IABPlugin.ConsumePurchase", "no_ads");
		assertEquals(TO + "ConsumeSkuFinished: 8", host.lastMessage());
		host.call("IABPlugin.RunGetPurchases");
		assertEquals(TO + "GetPurchasesFinished: 1", host.lastMessage());
		assertEquals("coins_500", new JSONObject(((String[]) host.call("IABPlugin.GetPurchasesData"))[0]).getString("productId"));
	}

	@Test
	public void callsBeforeTheConnectionSendNothing() throws Exception {
		// Every call is made before Init, so none may reach the store.
		String[][] calls = { { "IABPlugin.RunGetSkuDetails", "coins_500" }, { "IABPlugin.PurchaseSku", "coins_500" },
				{ "IABPlugin.RunGetPurchases" }, { "IABPlugin.ConsumePurchase", "coins_500" } };
		for (String[] words : calls) {
			host.call(words);
			String error = (String) host.call("IABPlugin.GetErrorMsg");
			// substring(10) drops the ten characters of IABPlugin. so the error must start with
			// the method name, e.g. RunGetSkuDetails.
			assertTrue(error, error.startsWith(words[0].substring(10)) && error.endsWith("service not connected"));
		}
		// No message, state still 0 and no purchase screen opened.
		assertArrayEquals(new String[0], host.unityMessages.toArray());
		assertEquals(0, host.call("IABPlugin.GetState"));
		assertTrue(host.top() instanceof IABPlugin);
	}
}
