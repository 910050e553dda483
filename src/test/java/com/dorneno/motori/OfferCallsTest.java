/*
 * Exercises the game-facing offer calls of DeveloperCtaInterface and TapsellDeveloperInfo through
 * GameHost, with the WithAdServer rule answering requests. Results reach the game as Unity
 * messages to TapsellObject: a method name followed by a compact payload, which the call helper
 * captures. Some tests also drive the pages those calls open. Others install packages through the
 * package-manager shadow, or pause and resume the newest activity to act as a return from another
 * app. One stops the server and checks that every call reports failure without showing a toast.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ixmeno.BazaarIAB.IABPlugin;

import ir.tapsell.tapselldevelopersdk.DirectAdMiddleActivity;
import ir.tapsell.tapselldevelopersdk.developer.CheckProductsStateInterface;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The offer wall's calls from the game (DeveloperCtaInterface, TapsellDeveloperInfo), against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferCallsTest {
	@Rule
	public WithAdServer rule = new WithAdServer();

	private GameHost host;
	/**
	 * Each listener callback is recorded as "purchased checked", so it can be compared with the
	 * matching Unity message.
	 */
	private final List<String> states = new ArrayList<String>();
	private final CheckProductsStateInterface listener = new CheckProductsStateInterface() {
		@Override
		public void setProductsState(boolean purchased, boolean checked) {
			// Formats the same way as the Unity payload of setProductsState, for example "false
			// true".
			states.add(purchased + " " + checked);
		}
	};

	@Before
	public void startGame() {
		host = GameHost.start(false);
	}

	/** Runs one call of the game's and returns the last Unity message after it. */
	private String call(String... words) throws Exception {
		// Returns null when the call sent no new message, so a silent call fails the comparison
		// instead of matching a message left by an earlier call.
		int before = host.unityMessages.size();
		host.call(words);
		return host.unityMessages.size() > before ? host.lastMessage() : null;
	}

	private static void buyNitroBoost() throws Exception {
		// Posts a purchase straight to the ad server, outside the game's code. The server then
		// holds an unconsumed purchase that later calls can see. Anything but 200 fails the test
		// here.
		HttpURLConnection buy = (HttpURLConnection) new URL(
				"https://api.adservice.example/api/v1/profiles/product/89ce0ca5-81d7-4cf6-8071-17a753752f0b/purchase/").openConnection();
		buy.setRequestMethod("POST");
		assertEquals(200, buy.getResponseCode());
	}

	private void installRoadRally() {
		// Registers the package with the top activity's package-manager shadow, with an
		// ApplicationInfo carrying the same package name, so checks for the installed app find it.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.roadrally";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		shadowOf(host.top().getPackageManager()).installPackage(pkg);
	}

	/** The person comes back from the app the offer opened. */
	private void comeBack() {
		// Pauses and resumes the newest activity on the host's stack so its resume-time check
		// runs, then settles the work that check starts.
		host.stack.get(host.stack.size() - 1).controller.pause().resume();
		host.settle();
	}

	@Test
	public void checkCtaAvailabilityTellsOffersLeft() throws Exception {
		// The whole payload for arguments 3, 5 and false is compared as a single string.
		assertEquals("TapsellObject.notifyCtaAvailability: tt503", call("DeveloperCtaInterface.checkCtaAvailability", "3", "5", "false"));
	}

	@Test
	public void availabilityCountsWhatFiltersDoneOffersAndPreCheckLeave() throws Exception {
		// 0 leaves a filter out: every offer counts
		assertEquals("TapsellObject.notifyCtaAvailability: tt0", call("DeveloperCtaInterface.checkCtaAvailability", "0", "0", "false"));
		// Non-zero filters change both the flags and the number that follows them.
		assertEquals("TapsellObject.notifyCtaAvailability: tf5001", call("DeveloperCtaInterface.checkCtaAvailability", "1", "50", "false"));
		// a stored done offer goes with the request, and the server offers it no more
		TapsellPreferences.getInstance(host.top()).addAlwaysOkId("ac9b602d-4240-4d2e-9f62-3d7734960fb3");
		// The stored id is sent with the request; with the first filter at 3, the result is "tf3".
		assertEquals("TapsellObject.notifyCtaAvailability: tf3", call("DeveloperCtaInterface.checkCtaAvailability", "3", "0", "false"));
		// Road Rally is offered only while its package is not installed
		installRoadRally();
		assertEquals("TapsellObject.notifyCtaAvailability: tf1", call("DeveloperCtaInterface.checkCtaAvailability", "1", "0", "false"));
	}

	@Test
	public void directModeHeaderFollowsStoredFlag() throws Exception {
		// The last argument is stored as a flag that adds the "direct" suffix to the IMEI header.
		// Each RequestHeaders built afterwards reads the current flag.
		call("DeveloperCtaInterface.checkCtaAvailability", "0", "0", "true");
		assertTrue(new RequestHeaders(host.top()).headers.get(RequestHeaders.KEY_DEVICE_IMEI).endsWith("direct"));
		call("DeveloperCtaInterface.checkCtaAvailability", "0", "0", "false");
		assertFalse(new RequestHeaders(host.top()).headers.get(RequestHeaders.KEY_DEVICE_IMEI).endsWith("direct"));
		// without the phone-state permission the stored id is sent
		shadowOf((TelephonyManager) host.top().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Built after the permission is removed, so the header starts with the id held in
		// TapsellPreferences.
		assertTrue(new RequestHeaders(host.top()).headers.get(RequestHeaders.KEY_DEVICE_IMEI)
				.startsWith(TapsellPreferences.getInstance(host.top()).getImei()));
	}

	@Test
	public void showNewCtaShowsInstallOfferAndAwardsItsCoins() throws Exception {
		call("DeveloperCtaInterface.showNewCta", "1", "0");
		DirectAdMiddleActivity page = host.top(DirectAdMiddleActivity.class);
		assertTrue(host.screen(), host.screen().contains("[Road Rally]"));
		String html = shadowOf((WebView) page.findViewById(R.id.description)).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(new File(html.substring("file:///".length())).toPath()), "UTF-8")
				.contains("<b>Road Rally</b>"));

		// The store button sends its intent outside the app, where host.outside records it. Once
		// the app is installed and the person comes back, the award of 30 arrives as "tt30" and
		// the page closes back to the game.
		page.findViewById(R.id.btn_cafe_bazaar).performClick();
		host.settle();
		assertEquals("market://details?id=com.example.roadrally", host.outside.get(0).getDataString());
		installRoadRally();
		comeBack();
		assertEquals("TapsellObject.notifyDirectAd: tt30", host.unityMessages.get(0));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void offerPageRecreatedBeforeItsOfferArrivesAwardsNoHeldCoins() throws Exception {
		// Opens a type-1 page, saves its state while stopped, destroys it and rebuilds it from the
		// saved bundle before any offer has loaded.
		Intent install = new Intent(host.top(), DirectAdMiddleActivity.class).putExtra("type", 1);
		Bundle saved = new Bundle();
		Robolectric.buildActivity(DirectAdMiddleActivity.class, install).setup().pause().stop().saveInstanceState(saved).destroy();
		DirectAdMiddleActivity page = Robolectric.buildActivity(DirectAdMiddleActivity.class, install).setup(saved).get();
		host.settle();
		// Defaulting to -1 tells a missing extra apart from an award of 0. The recreated page must
		// set a result of 0 coins.
		assertEquals(0, shadowOf(page).getResultIntent().getIntExtra(DeveloperCtaInterface.TAPSELL_DIRECT_AWARD_RESPONSE, -1));
	}

	@Test
	public void showNewCtaOpensOtherKindsAtOnce() throws Exception {
		// Type 2 opens its address outside the app at once, with no middle page. Coming back
		// reports "tt0".
		call("DeveloperCtaInterface.showNewCta", "2", "16");
		assertEquals("https://www.example.com/starchess", host.outside.get(0).getDataString());
		comeBack();
		assertEquals("TapsellObject.notifyDirectAd: tt0", host.unityMessages.get(0));
	}

	@Test
	public void routerEncodesDirectOfferResults() throws Exception {
		call("DeveloperCtaInterface.showNewCta", "1", "0");
		// Closing the page with its close button reports "tt0" as message 0.
		host.top().findViewById(R.id.close_btn).performClick();
		host.settle();
		assertEquals("TapsellObject.notifyDirectAd: tt0", host.unityMessages.get(0));
		// With a filter of 50, this call answers "tf0" straight away, as message 1, without
		// opening a page.
		assertEquals("TapsellObject.notifyDirectAd: tf0", call("DeveloperCtaInterface.showNewCta", "1", "50"));
		call("DeveloperCtaInterface.showNewCta", "1", "0");
		host.top().onBackPressed();
		host.settle();
		// Backing out of the page sends notifyDirectAd with an empty payload, which becomes
		// message 2.
		assertEquals("TapsellObject.notifyDirectAd: ", host.unityMessages.get(2));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void productStateTellsPurchasedUnconsumed() throws Exception {
		buyNitroBoost();
		// The game passes the string "null" as its listener. After the direct server purchase,
		// nitro_boost reads as purchased and checked.
		assertEquals("TapsellObject.setProductsState: true true", call("TapsellDeveloperInfo.isProductPurchasedAndNotConsumed", "nitro_boost", "null"));
		// Called directly with a listener: the result goes both to that listener and to Unity as
		// message 1.
		TapsellDeveloperInfo.getInstance().isProductPurchasedAndNotConsumed("gold_pack", listener);
		host.settle();
		assertEquals("TapsellObject.setProductsState: false true", host.unityMessages.get(1));
		assertEquals("[false true]", states.toString());
	}

	@Test
	public void consumeProductConsumesOncePurchased() throws Exception {
		buyNitroBoost();
		// The first consume of the purchased product gives "tt". A second consume turns the first
		// letter to "f".
		assertEquals("TapsellObject.notifyConsumeProduct: ttnitro_boost", call("TapsellDeveloperInfo.consumeProduct", "nitro_boost"));
		assertEquals("TapsellObject.notifyConsumeProduct: ftnitro_boost", call("TapsellDeveloperInfo.consumeProduct", "nitro_boost"));
	}

	@Test
	public void callsTellGameWhenServerIsDown() throws Exception {
		// With the server stopped, every call reports "ff" or "false false", and no toast is
		// shown.
		rule.server.stop();
		assertEquals("TapsellObject.notifyCtaAvailability: ff503", call("DeveloperCtaInterface.checkCtaAvailability", "3", "5", "false"));
		assertEquals("TapsellObject.notifyDirectAd: ff0", call("DeveloperCtaInterface.showNewCta", "3", "5"));
		assertEquals("TapsellObject.notifyConsumeProduct: ffnitro_boost", call("TapsellDeveloperInfo.consumeProduct", "nitro_boost"));
		TapsellDeveloperInfo.getInstance().isProductPurchasedAndNotConsumed("nitro_boost", listener);
		host.settle();
		assertEquals("TapsellObject.setProductsState: false false", host.unityMessages.get(3));
		assertEquals("[false false]", states.toString());
		assertTrue(host.toasts.toString(), host.toasts.isEmpty());
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		// Settings calls go through GameStart.call because none of them needs settling before its
		// getter is checked.
		GameStart.call("TapsellDeveloperInfo.setDeveloperKey", "motori-key");
		assertEquals("motori-key", GameStart.call("TapsellDeveloperInfo.getDeveloperKey"));
		GameStart.call("TapsellDeveloperInfo.addHiddenSku", "gold_pack");
		assertEquals(true, GameStart.call("TapsellDeveloperInfo.isHiddenSku", "gold_pack"));
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		// The hidden product is left off the wall; removing it from the hidden set and refreshing
		// brings it back.
		assertFalse(host.screen(), host.screen().contains("Gold Pack"));
		assertTrue(host.screen(), host.screen().contains("[Nitro Boost]"));
		GameStart.call("TapsellDeveloperInfo.removeHiddenSku", "gold_pack");
		assertEquals(false, GameStart.call("TapsellDeveloperInfo.isHiddenSku", "gold_pack"));
		host.top().findViewById(R.id.refresh).performClick();
		host.settle();
		assertTrue(host.screen(), host.screen().contains("[Gold Pack]"));
		GameStart.call("TapsellDeveloperInfo.setCurrentProduct", "nitro_boost");
		// The current product is kept in TapsellPreferences until removeCurrentProduct clears it.
		assertEquals("nitro_boost", TapsellPreferences.getInstance(host.top()).getCurrentProduct());
		GameStart.call("TapsellDeveloperInfo.removeCurrentProduct");
		assertFalse(TapsellPreferences.getInstance(host.top()).hasCurrentProduct());
	}
}
