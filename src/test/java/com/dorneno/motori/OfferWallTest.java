/*
 * Opens the offer wall from the game's start and checks what its pages show and do against the
 * WithAdServer server. The tests cover listing offers and products, crediting taken offers on the
 * next load, web-view and video offers, and renewing a stale token. Helpers read the coin button's
 * drawable resource and a product row's private progress field. Taps go by visible text through
 * host.tap, and intents sent outside the app are read from host.outside.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.ShowVideoPage;
import ir.tapsell.tapselldevelopersdk.WebViewActivity;
import ir.tapsell.tapselldevelopersdk.developer.TapsellMainImageButton;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.StoredToken;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

/** The offer wall's jobs, from the game's start, against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * The server's ids for the Follow Motori and Road Rally offers; the server's history must
	 * record them once each offer is started.
	 */
	static final String FOLLOW = "4e63ecfc-139a-4dab-a52e-ab14a439e3e3", RALLY = "88bb10e1-89fc-45c4-903c-8468a96f455f";

	@Rule
	public WithAdServer rule = new WithAdServer();

	/**
	 * Starts the game, opens the wall through the game's call and settles, so FirstPage is on top
	 * with its data loaded.
	 */
	static GameHost openWall() throws Exception {
		GameHost host = GameHost.start(false);
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		return host;
	}

	static int coinIcon(GameHost host) {
		// Returns the resource id the coin button's drawable was created from. It is changedtapcin
		// after a load that brought new coins, and tapsell_coin after a refresh.
		return shadowOf(((ImageButton) host.top().findViewById(R.id.showtapcoin)).getDrawable()).getCreatedFromResId();
	}

	static int progress(GameHost host, String product) {
		// Finds the view showing the product's name and climbs two parents to reach its row, then
		// reads the private "progress" field of that row's donut_progress.
		View row = (View) GameHost.find(host.top().getWindow().getDecorView(), product).getParent().getParent();
		return ReflectionHelpers.getField(row.findViewById(R.id.donut_progress), "progress");
	}

	@Test
	public void openingTheWallListsOffersAndProducts() throws Exception {
		GameHost host = GameHost.start(false);
		// A button built in code with an empty attribute set is enough to open FirstPage when
		// clicked.
		TapsellMainImageButton button = new TapsellMainImageButton(host.top(), Robolectric.buildAttributeSet().build());
		button.performClick();
		host.settle();
		assertTrue(host.top() instanceof FirstPage);
		String screen = host.screen();
		for (String offer : new String[] { "[Road Rally] [+30]", "[Star Chess] [+20]", "[Car Survey] [+10]",
				"[Turbo Trailer] [+5]", "[Follow Motori] [+15]", "[Gold Pack] [50]", "[Nitro Boost] [25]" })
			assertTrue(screen, screen.contains(offer));
		assertEquals(80, progress(host, "Gold Pack"));
		assertEquals(100, progress(host, "Nitro Boost"));
		assertEquals(R.drawable.changedtapcin, coinIcon(host));

		host.top().findViewById(R.id.refresh).performClick();
		host.settle();
		assertEquals(R.drawable.tapsell_coin, coinIcon(host));
	}

	@Test
	public void takenOffersAreCreditedOnTheNextLoad() throws Exception {
		GameHost host = openWall();
		// A live view of the server's history, so later contains checks see offers started after
		// this line.
		Collection<?> started = ReflectionHelpers.getField(rule.server, "history");
		host.tap("Follow Motori");
		assertTrue(started.contains(FOLLOW));
		Intent follow = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals("https://www.example.com/motori", follow.getDataString());
		// Following is credited on trust: its id is stored as always-ok and sent with the next
		// load.
		assertEquals("[" + FOLLOW + "]", TapsellPreferences.getInstance(host.top()).getAlwaysOkIds().toString());

		host.tap("Road Rally");
		assertTrue(host.screen(), host.screen().contains("[Road Rally] [30] [Do it]"));
		String page = shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(Paths.get(page.substring(7))), "UTF-8").contains("Install <b>Road Rally</b>"));
		host.tap("Do it");
		assertTrue(started.contains(RALLY));
		assertEquals("market://details?id=com.example.roadrally", host.outside.get(1).getDataString());
		// back on the wall, whose reload sent and cleared the always-ok offer
		assertTrue(host.top() instanceof FirstPage);
		// The server starts with 40 coins, and the reload credits Follow Motori's 15: 40 + 15 =
		// 55.
		assertEquals(55, TapsellPreferences.getInstance(host.top()).getUserTapCoin());
		assertFalse(host.screen().contains("Follow Motori"));
		assertTrue(TapsellPreferences.getInstance(host.top()).getAlwaysOkIds().isEmpty());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.roadrally";
		shadowOf(host.top().getPackageManager()).installPackage(installed);
		host.top().findViewById(R.id.refresh).performClick();
		host.settle();
		// Installing Road Rally credits its 30 on this refresh, 55 + 30 = 85, and empties the map
		// of packages waiting to be checked.
		assertEquals(85, TapsellPreferences.getInstance(host.top()).getUserTapCoin());
		assertFalse(host.screen().contains("Road Rally"));
		assertTrue(TapsellPreferences.getInstance(host.top()).getCheckPackMap().isEmpty());
	}

	@Test
	public void webViewOfferClosesOnDoneMarkerAndVideoOfferPlays() throws Exception {
		GameHost host = openWall();
		host.tap("Car Survey");
		WebView web = (WebView) host.top(WebViewActivity.class).findViewById(R.id.web_view);
		assertEquals("https://www.example.com/survey/cars", shadowOf(web).getLastLoadedUrl());
		// A page inside the survey keeps WebViewActivity open. Only the address carrying the
		// TapsellSuggestionIsDone marker closes it back to FirstPage.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.example.com/survey/cars/2", null);
		host.settle();
		assertTrue(host.top() instanceof WebViewActivity);
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.example.com/survey/done?TapsellSuggestionIsDone", null);
		host.settle();
		assertTrue(host.top() instanceof FirstPage);

		host.tap("Turbo Trailer");
		// The video offer opens ShowVideoPage, which is already playing its address.
		ShadowVideoView video = shadowOf((VideoView) host.top(ShowVideoPage.class).findViewById(R.id.video));
		assertEquals("https://www.example.com/videos/turbo.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void staleTokenIsRenewedAndTheRequestRetried() throws Exception {
		GameHost host = GameHost.start(false);
		// The stored token is stale. The wall must still list offers, and it ends holding a token
		// with a different key.
		TapsellPreferences.getInstance(host.top()).setToken(new StoredToken("0123456789abcdef0123456789abcdef", null, 0));
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		assertTrue(host.screen(), host.screen().contains("[Road Rally] [+30]"));
		assertNotEquals("0123456789abcdef0123456789abcdef", TapsellPreferences.getInstance(host.top()).getToken().getKey());
	}
}
