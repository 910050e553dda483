/*
 * Covers the offer wall's side tools from the game's start: buying products with coins, the coin
 * dialog, award codes, reports of missing awards, the message list and the step-by-step tutorial.
 * Each test opens FirstPage through openWall, which keeps the host in a field for the tap and
 * assertShows helpers. Dialog and screen text are matched against host.screen(), and toasts
 * against host.toasts. Two tests stop the server or skew local coins to check that refused or
 * failed requests show "Connection failed" rather than a toast.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmeno.BazaarIAB.IABPlugin;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.MessagesList;
import ir.tapsell.tapselldevelopersdk.ReportPage;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offer wall's shop, coins, award codes, reports, messages and tutorial, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallToolsTest {
	@Rule
	public WithAdServer rule = new WithAdServer();
	private GameHost host;

	/**
	 * Keeps the host in the field, which tap and assertShows need, so call this before either.
	 */
	private FirstPage openWall() throws Exception {
		host = GameHost.start(false);
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		return host.top(FirstPage.class);
	}

	private void tap(int id) {
		// Taps by view id on the top activity, then settles whatever the tap started.
		host.top().findViewById(id).performClick();
		host.settle();
	}

	private void assertShows(String text) {
		// The whole screen text is the failure message, so a mismatch shows what was on screen.
		assertTrue(host.screen(), host.screen().contains(text));
	}

	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void buyingAProductChecksTheCoinsAndHandsItToTheGame() throws Exception {
		openWall();
		final List<String> notified = new ArrayList<String>();
		// Records each sku and purchase id that the wall hands to the game.
		TapsellDeveloperInfo.getInstance().setPurchaseNotifier((sku, id) -> notified.add(sku + " " + id));
		host.tap("Gold Pack");
		// Gold Pack costs 50 and the person holds 40, so the dialog asks for 50 - 40 = 10 more.
		assertShows("dialog: [Purchase] [You need 10 more coins to buy this product.]");
		host.tap("OK");
		host.tap("Nitro Boost");
		assertShows("dialog: [Purchase] [Buy this product? Price in coins: 25]");
		host.tap("Yes");
		assertEquals("Purchased", last(host.toasts));
		// Exactly one notification, for nitro_boost with a 36-character id of hex digits and
		// dashes.
		assertTrue(notified.toString(), notified.size() == 1 && notified.get(0).matches("nitro_boost [0-9a-f-]{36}"));
		// The same sku and id also reach the game as a Unity message.
		assertTrue(host.unityMessages.contains("TapsellObject.notifyPurchased: " + notified.get(0)));
		assertTrue(host.top() instanceof IABPlugin);
	}

	@Test
	public void refusedOrFailedRequestsShowDataFailed() throws Exception {
		FirstPage page = openWall();
		TapsellPreferences.getInstance(page).setUserTapCoin(100); // the server holds 40
		// With 100 coins held locally, the local check passes and the purchase reaches the server,
		// whose refusal shows "Connection failed".
		host.tap("Gold Pack");
		host.tap("Yes");
		assertShows("dialog: [Connection failed]");
		host.tap("Cancel");
		host.tap("Follow Motori");
		tap(R.id.more);
		// The server is stopped only after the report page has loaded, so that sending the report
		// is what fails. The award code and the next report page then fail as well.
		rule.server.stop();
		host.tap("Send");
		assertShows("dialog: [Connection failed]");
		host.tap("Cancel");
		assertTrue(host.top() instanceof FirstPage);
		tap(R.id.gift);
		host.tap("Get award");
		assertShows("dialog: [Connection failed]");
		host.tap("Cancel");
		tap(R.id.more);
		assertShows("dialog: [Connection failed]");
		assertEquals(Arrays.asList(), host.toasts);
		assertTrue(host.top() instanceof FirstPage);
	}

	@Test
	public void coinDialogShowsTheStoredTotalAndResetsTheIcon() throws Exception {
		FirstPage page = openWall();
		ImageButton coin = (ImageButton) page.findViewById(R.id.showtapcoin);
		assertEquals(R.drawable.changedtapcin, shadowOf(coin.getDrawable()).getCreatedFromResId());
		tap(R.id.showtapcoin);
		// The dialog shows the stored total of 40, and opening it switches the icon back to
		// tapsell_coin.
		assertShows("dialog: [Your coins] [You have 40 coins.]");
		assertEquals(R.drawable.tapsell_coin, shadowOf(coin.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void awardCodeCreditsOnceAndRejectsUsedOrEmptyCodes() throws Exception {
		openWall();
		// One code used twice, then an empty one: only the first is credited, 40 + 15 = 55, and
		// the other two get "Invalid code".
		for (String code : new String[] { "WELCOME15", "WELCOME15", "" }) {
			tap(R.id.gift);
			((EditText) host.dialog().findViewById(R.id.award_code)).setText(code);
			host.tap("Get award");
		}
		assertEquals(Arrays.asList("15 coins awarded", "Invalid code", "Invalid code"), host.toasts);
		assertEquals(55, TapsellPreferences.getInstance(host.top()).getUserTapCoin());
	}

	@Test
	public void missingAwardIsReportedForAnOfferFromTheHistory() throws Exception {
		openWall();
		tap(R.id.more);
		// Before any offer is taken, the dropdown holds only "Others", and sending without
		// choosing an offer only toasts.
		assertEquals(Arrays.asList("Others"), titles());
		host.tap("Send");
		assertEquals("Select the offer you completed", last(host.toasts));
		host.top().onBackPressed();
		host.settle();
		host.tap("Follow Motori");
		tap(R.id.more);
		// After Follow Motori is started, it is listed ahead of "Others" and can be reported.
		assertEquals(Arrays.asList("Follow Motori", "Others"), titles());
		host.tap("Send");
		assertShows("dialog: [Report sent]");
		host.tap("OK");
		assertTrue(host.top() instanceof FirstPage);
	}

	private List<Object> titles() {
		Spinner dropdown = (Spinner) host.top(ReportPage.class).findViewById(R.id.dropdown);
		// Collects every dropdown entry in order, from the report page on top.
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < dropdown.getCount(); i++)
			titles.add(dropdown.getItemAtPosition(i));
		return titles;
	}

	@Test
	public void newMessagesAreOfferedOnceAndShowTheirBodies() throws Exception {
		openWall();
		// The new-messages dialog shows on the first open. After viewing the messages and
		// refreshing, no dialog appears.
		assertShows("dialog: [New messages]");
		host.tap("View");
		assertTrue(host.top() instanceof MessagesList);
		assertShows("[From Support] [From Motori team]");
		host.tap("From Motori team");
		assertShows("dialog: [Message] [New offers every week: check the offer wall.]");
		host.tap("OK");
		host.top().onBackPressed();
		host.settle();
		tap(R.id.refresh);
		assertNull(host.screen(), host.dialog());
	}

	@Test
	public void tutorialStepsOverTabsCoinsAndFirstRows() throws Exception {
		FirstPage page = openWall();
		// Each step reads "page target: text", as built by showcase. The seven steps go from the
		// offers page to the products page.
		String[] steps = { "0 Offers: Complete offers", "0 showtapcoin: Your coins", "0 row Road Rally: Tap an offer",
				"1 Products: This tab lists products", "1 row Gold Pack: Tap a product", "1 Gold Pack: The name",
				"1 donut_progress: How much" };
		for (String step : steps) {
			assertTrue(showcase(page) + " is not " + step, showcase(page).startsWith(step));
			host.tap("Next");
		}
		// After the last step, the showcase text is gone and the tutorial is marked finished. The
		// contact button then restarts it from the first step.
		assertNull(page.findViewById(R.id.showcase_sub_text));
		assertTrue(TapsellPreferences.getInstance(page).isTutorialFinished());
		tap(R.id.contactus);
		assertTrue(showcase(page).startsWith(steps[0]));

		for (SuggestedCallToActionsItem offer : page.getSuggestions().getSuggestions())
			TapsellPreferences.getInstance(page).addAlwaysOkId(offer.getSuggestionId().toString());
		tap(R.id.refresh);
		tap(R.id.contactus);
		assertEquals("The guide can be shown once there are offers and products.", last(host.toasts));
	}

	/** The tutorial's page, target and text. */
	private static String showcase(FirstPage page) {
		// Reads the private showcaseView.target.view chain by reflection. A list row is named by
		// its title, a TextView by its text, and any other view by its resource entry name. The
		// pager's current page is put in front.
		View target = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(page, "showcaseView"), "target"), "view");
		String name = target.getParent() instanceof ListView ? "row " + ((TextView) target.findViewById(R.id.title)).getText()
				: target instanceof TextView ? ((TextView) target).getText().toString() : target.getResources().getResourceEntryName(target.getId());
		return page.getViewPager().getCurrentItem() + " " + name + ": " + ((TextView) page.findViewById(R.id.showcase_sub_text)).getText();
	}

	@Test
	public void currentProductOffersItsPurchaseOrClosesTheWallWhenGone() throws Exception {
		host = GameHost.start(false);
		// With a current product set before opening, the wall opens on page 1 and offers that
		// product's purchase. It is found among all shown dialogs because the order of the dialogs
		// is not fixed.
		GameStart.call("TapsellDeveloperInfo.setCurrentProduct", "nitro_boost");
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		assertEquals(1, host.top(FirstPage.class).getViewPager().getCurrentItem());
		// the new-messages dialog may come before or after it
		boolean offered = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			offered |= dialog.isShowing() && GameHost.find(dialog.getWindow().getDecorView(), "Buy this product? Price in coins: 25") != null;
		assertTrue(host.screen(), offered);
		host.top().onBackPressed();
		host.settle();
		// A current product the wall does not list gets a "not possible" dialog, and OK closes the
		// wall back to the game.
		GameStart.call("TapsellDeveloperInfo.setCurrentProduct", "retired_pack");
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		assertShows("dialog: [Purchase not possible] [The selected product is no longer available.]");
		host.tap("OK");
		assertTrue(host.top() instanceof IABPlugin);
	}
}
