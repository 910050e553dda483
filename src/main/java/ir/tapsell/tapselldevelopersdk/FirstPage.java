/*
 * Runs the main screen, which shows an offers tab and a products tab in a ViewPager. It drives
 * three server calls: loading the suggestion list, redeeming an award code, and fetching
 * suggestion history before opening ReportPage. The shouldRefresh flag ties them together:
 * onResume and the refresh button call refreshIfNeeded, which reloads only when the flag is true
 * and then sets it back to true, so clearing it skips exactly one reload. A successful load stores
 * the coin balance in TapsellPreferences, rebuilds the fragments and may start a showcase tutorial
 * that onClick advances step by step. Failures go through updateRefreshFlag to the data-failed
 * dialog of the parent activity.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.developer.models.AwardCodeVerificationResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsDoingAndDoneResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ShowcaseView;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ShowcaseViewBuilder;
import ir.tapsell.tapselldevelopersdk.developer.showcaseview.ViewTarget;
import ir.tapsell.tapselldevelopersdk.fragments.OffersFragment;
import ir.tapsell.tapselldevelopersdk.fragments.ProductsFragment;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.GsonHelper;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.ui.tab.PagerSlidingTabStrip;
import ir.tapsell.tapselldevelopersdk.utils.MessageCheckThread;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the showcase tutorial: showTutorial registers this activity
 * as the showcase's click listener, so each tap lands in onClick.
 */
public class FirstPage extends DataFailedActivity implements OnClickListener {

	private ViewPager viewPager;
	/**
	 * Null until the first successful load, and replaced on each one; resetFragments, the contact
	 * button and getSuggestions read it and must handle null.
	 */
	SuggestionsListResponse suggestionsResponse = null;
	/**
	 * Read and reset to true by refreshIfNeeded; set to false by the history button and by award
	 * or history failures to skip the next reload.
	 */
	public boolean shouldRefresh = true;
	public boolean suggestionsLoaded = false;
	private ShowcaseView showcaseView;
	/**
	 * Indexes the switch in onClick; showTutorial and hideTutorial set it back to 0.
	 */
	private int tutorialStep = 0;
	/**
	 * Order matters: index 0 must be OffersFragment and index 1 ProductsFragment, because onClick
	 * casts by position.
	 */
	private List<Fragment> fragments;
	private PagerSlidingTabStrip tabStrip;
	TabPagerAdapter adapter;
	/**
	 * Assigned in onCreate and used as the showcase target in tutorial step 0.
	 */
	private ImageButton tapCoinButton;

	/**
	 * Shows a progress dialog, posts the locally stored done suggestions, and on success parses
	 * the list, updates the coin icon and balance, then rebuilds the tabs or rejects a stored
	 * product that is no longer offered.
	 */
	private void loadSuggestions() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_title")));

		progressDialog.setMessage(getResources().getString(
				ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));

		progressDialog.show();

		Map parameters = new HashMap();
		// Kept final so that successfull can later pass its "doneSuggestions" entry to
		// applyServerSuggestions; the map is expected to contain that key.
		final Map dones = TapsellPreferences.getInstance(FirstPage.this).getDoneSuggestions();
		parameters.putAll(dones);

		// The method string and parameters are passed through unchanged to HttpRequestSample; here
		// the parameters are the stored done-suggestion entries.
		HttpRequestSample<Void, Void> httpRequestSample = new HttpRequestSample<Void, Void>("https://api.adserver.example/api/v1/suggestions/", parameters,
				"POST_BODY", FirstPage.this) {
			@Override
			public Void successfull(String jsonResponseContent, Void output) {
				// The view updates below go through runOnUiThread, so this callback changes no
				// views directly.
				suggestionsLoaded = true;

				Gson gson = GsonHelper.getCustomGson();
				suggestionsResponse = gson.fromJson(jsonResponseContent, SuggestionsListResponse.class);
				// The response is initialised and then filtered against this activity before its
				// coin amount or products are read here or in postPorcess.
				suggestionsResponse.initSuggestions();
				suggestionsResponse.filter(FirstPage.this);
				// The server balance is compared with the stored one: stored 40 and server 55 show
				// the changed-coin icon; equal values show the plain coin icon.
				final int currentCoins = getTapCoinAmount();
				if (suggestionsResponse.getUserTapCoinAmount() != currentCoins) {
					final ImageButton button = (ImageButton) findViewById(ResourceHelper.getResourceId(FirstPage.this, "id",
							"showtapcoin"));
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							button.setImageResource(ResourceHelper.getResourceId(FirstPage.this, "drawable", "changedtapcin"));
							
						}
					});
					
					
				} else {
					final ImageButton button = (ImageButton) findViewById(ResourceHelper.getResourceId(FirstPage.this, "id",
							"showtapcoin"));
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							button.setImageResource(ResourceHelper.getResourceId(FirstPage.this, "drawable", "tapsell_coin"));
							
						}
					});
					
				}
				// Saved only after the comparison; saving first would make the two values always
				// equal and hide the change icon.
				saveTapCoinAmount(suggestionsResponse.getUserTapCoinAmount());
				TapsellPreferences.getInstance(FirstPage.this).applyServerSuggestions(dones.get("doneSuggestions").toString());
				return null;
			}

			@Override
			public Void failed(int errorCode, Void output) {
				// Nothing to produce on failure; postPorcess handles it through isSucceeded being
				// false.
				return null;
			}
			
			@Override
			public void postPorcess(boolean isSucceeded, Void output) {
				super.postPorcess(isSucceeded, output);
			
				if (isSucceeded) {

					// Tabs are rebuilt when no product is stored as current, or when the fresh
					// list still contains it; otherwise the user is told the purchase cannot go on
					// and the screen closes.
					if (!TapsellPreferences.getInstance(FirstPage.this).hasCurrentProduct()
							|| suggestionsResponse.containsProduct(TapsellPreferences.getInstance(FirstPage.this)
									.getCurrentProduct())) {

						resetFragments();
						MessageCheckThread.startCheck(FirstPage.this);

					} else {
						final StyledDialog dialog = new StyledDialog(FirstPage.this);
						dialog.setContentView(ResourceHelper.getResourceId(FirstPage.this, "layout",
								"styleddialogwithonebutton"));
						((TextView) dialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "txt_title")))
								.setText(getResources().getString(
										ResourceHelper.getResourceId(FirstPage.this, "string", "could_not_purchase_title")));
						((TextView) dialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id",
								"txt_reader_description"))).setText(getResources().getString(
								ResourceHelper.getResourceId(FirstPage.this, "string", "could_not_purchase_message")));

						dialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel")).setOnClickListener(
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}

								});

						// Closing the dialog in any way, not only through its button, finishes the
						// activity.
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});

						((Button) dialog.findViewById(ResourceHelper.getResourceId(FirstPage.this, "id", "btn_cancel")))
								.setText(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "ok")));

						dialog.show();
						// The progress dialog is dismissed here because the return skips the
						// shared dismiss below.
						progressDialog.dismiss();
						return;
					}
				} else {
					// On failure shouldRefresh becomes true, so the next resume or refresh
					// retries, and the failure dialog is asked to finish the activity.
					FirstPage.this.updateRefreshFlag(true, true);
				}
				// Any exception thrown while dismissing is printed rather than propagated out of
				// the callback.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		HttpConnectionHelper.getInstance().makeHttpConnection(
				httpRequestSample,FirstPage.this);
	}

	
	/**
	 * Builds the first tab set once from onCreate; resetFragments, showTutorial and onClick rely
	 * on viewPager, tabStrip and fragments set here.
	 */
	private void setupViews() {

		tabStrip = (PagerSlidingTabStrip) findViewById(ResourceHelper.getResourceId(this, "id", "tab_strip"));
		viewPager = (ViewPager) findViewById(ResourceHelper.getResourceId(this, "id", "viewpager"));

		fragments = new ArrayList<Fragment>();

		fragments.add(new OffersFragment());
		fragments.add(new ProductsFragment());

		adapter = new TabPagerAdapter(this, getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);

		


	}
	
	/**
	 * Removes every old fragment with its own committed transaction, rebuilds both fragments and a
	 * new adapter, then picks the start tab; each half has its own try, so a failed removal still
	 * allows the rebuild.
	 */
	final void resetFragments() {
		try {
			for (int i = 0; i < fragments.size(); i++) {
				
				getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {

			fragments.clear();
			// The old adapter is detached before the list is refilled and a new adapter is
			// attached.
			viewPager.setAdapter(null);
			fragments.add(new OffersFragment());

			fragments.add(new ProductsFragment());

			adapter = new TabPagerAdapter(this, getSupportFragmentManager(), fragments);
			viewPager.setAdapter(adapter);

			// A stored current product opens the products tab (index 1); otherwise the tutorial
			// starts only if it is unfinished and both the suggestion and product lists are
			// non-empty.
			if (TapsellPreferences.getInstance(this).hasCurrentProduct()) {
				viewPager.setCurrentItem(1);
			} else if (!TapsellPreferences.getInstance(this).isTutorialFinished() && suggestionsResponse != null
					&& suggestionsResponse.getSuggestions().size() > 0
					&& suggestionsResponse.getAvailableProductItems().size() > 0)
				showTutorial();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without an active showcase; otherwise removes it from the decor view, clears it
	 * and the step counter, and returns to the offers tab so showTutorial can build it again.
	 */
	private void hideTutorial() {

		if (showcaseView != null) {
			try {
				showcaseView.hide();

				((ViewGroup) getWindow().getDecorView()).removeView(showcaseView);
				tutorialStep = 0;
				showcaseView = null;
				viewPager.setCurrentItem(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Leaving the screen drops the tutorial; it does not continue on resume and must be started
	 * again from step 0.
	 */
	protected void onPause() {
		super.onPause();
		hideTutorial();
	}

	/**
	 * The body reads body_1, the stored balance and body_2 joined by spaces, e.g. "<body_1> 40
	 * <body_2>" for a balance of 40; the header icon is then set back to the plain coin, clearing
	 * the change marker from loadSuggestions.
	 */
	public void showTapCoinDialog() {
		final StyledDialog dialog = new StyledDialog(FirstPage.this);
		dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "styleddialogwithonebutton"));
		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_title")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "tapcoindialogtitle")));
		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_reader_description")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "tapcoindialogbody_1")) + " "
						+ TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin() + " "
						+ getResources().getString(ResourceHelper.getResourceId(this, "string", "tapcoindialogbody_2")));

		dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		((Button) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "ok")));

		dialog.show();

		ImageButton imageButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "showtapcoin"));
		imageButton.setImageResource(ResourceHelper.getResourceId(this, "drawable", "tapsell_coin"));
	}

	/**
	 * Only persists the value; the header icon is not updated here.
	 */
	public void saveTapCoinAmount(int amount) {
		TapsellPreferences.getInstance(FirstPage.this).setUserTapCoin(amount);
	}

	/**
	 * The code is placed in the request URL by ApiUrls, with an empty parameter map; the result is
	 * shown as a toast and the balance is updated locally.
	 */
	public void submitAwardCode(String code) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string", "loading_title")));

		progressDialog.setMessage(getResources().getString(
				ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));

		progressDialog.show();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		HttpRequestSample<Void, AwardCodeVerificationResponse> httpRequestSample = new HttpRequestSample<Void, AwardCodeVerificationResponse>(
				ApiUrls.getUseAwardUrl(code), hashMap, "POST", FirstPage.this) {
			// Stays -2 until failed records the server error code; postPorcess uses it to single
			// out 404.
			int failureCode = -2;

			@Override
			public AwardCodeVerificationResponse successfull(String jsonResponseContent, Void inputContent) {
				Gson gson = GsonHelper.getCustomGson();
				return gson.fromJson(jsonResponseContent, AwardCodeVerificationResponse.class);
			}

			@Override
			public AwardCodeVerificationResponse failed(int errorCode, Void inputContent) {
				failureCode = errorCode;
				return null;
			}
			
			@Override
			public void postPorcess(boolean isSucceeded, AwardCodeVerificationResponse output) {
				super.postPorcess(isSucceeded, output);
				progressDialog.dismiss();
			
				if (!isSucceeded) {
					// A 404 means the code was rejected and only shows a toast; any other failure
					// sets shouldRefresh to false and shows the failure dialog without closing the
					// screen.
					if (failureCode != 404) {
						FirstPage.this.updateRefreshFlag(false, false);
						
					} else {
						Toast.makeText(
								FirstPage.this,
								FirstPage.this.getResources().getString(
										ResourceHelper.getResourceId(FirstPage.this, "string", "invalid_code")), Toast.LENGTH_LONG).show();
					}
				} else {
					// An award of 0 counts as an invalid code; otherwise the toast reads, e.g.,
					// "15 <awarded>".
					int awardedCoinAmount = output.getAwardedCoinAmount();
					if (awardedCoinAmount == 0)
						Toast.makeText(
								FirstPage.this,
								FirstPage.this.getResources().getString(
										ResourceHelper.getResourceId(FirstPage.this, "string", "invalid_code")), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(
								FirstPage.this,
								awardedCoinAmount
										+ " "
										+ FirstPage.this.getResources().getString(
												ResourceHelper.getResourceId(FirstPage.this, "string", "awarded")),
								Toast.LENGTH_LONG).show();
					// Adds the award to the stored balance, e.g. 40 + 15 = 55; for an award of 0
					// it is unchanged.
					saveTapCoinAmount(TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin() + awardedCoinAmount);

					// This triggers a reload unless something has cleared shouldRefresh, and that
					// reload then overwrites the balance with the server value.
					FirstPage.this.refreshIfNeeded();

				}
			}

		};

		HttpConnectionHelper.getInstance().makeHttpConnection(
				httpRequestSample,FirstPage.this);

	}

	public void updateRefreshFlag(boolean shouldRefresh, boolean finishActivity) {
		// Only shouldRefresh is stored; finishActivity is passed to the dialog, so the two flags
		// can differ (loadSuggestions failure passes true, true; award and history failures pass
		// false, false).
		this.shouldRefresh = shouldRefresh;
		showDataFailedDialog(finishActivity);

	}

	public int getTapCoinAmount() {
		return TapsellPreferences.getInstance(FirstPage.this).getUserTapCoin();
	}

	/**
	 * OK dismisses the dialog and submits the field text as typed, with no check for an empty
	 * code.
	 */
	public void showAwardCodeDialog() {
		final StyledDialog dialog = new StyledDialog(FirstPage.this);
		dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "styled_dialog_with_edittext"));
		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_title")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "get_award_title")));
		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_reader_description")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "get_award_body")));
		dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		((Button) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "cancel")));
		final EditText text = (EditText) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "award_code"));

		dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_ok")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitAwardCode(text.getText().toString());
			}
		});

		((Button) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_ok")))
				.setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "get_award")));
		dialog.show();
	}

	/**
	 * E.g. after the history button clears the flag, the first call skips the load and sets the
	 * flag back to true; the next call loads.
	 */
	public void refreshIfNeeded() {
		if (shouldRefresh)
			loadSuggestions();
		shouldRefresh = true;
	}

	public SuggestionsListResponse getSuggestions() {
		return suggestionsResponse;
	}

	/**
	 * The null check keeps repeated calls from stacking showcases; the first target is the offers
	 * tab, and any error while building removes the partly built tutorial.
	 */
	public void showTutorial() {
		if (showcaseView == null) {
			try{
			viewPager.setCurrentItem(0);
			showcaseView = new ShowcaseViewBuilder(this).setTarget(
					new ViewTarget(tabStrip.getTabViews().get(0), true)).setContentText(ResourceHelper.getResourceId(this, "string", "sc_offers"))
					.setOnClickListener(FirstPage.this).build();
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The showcase's next button sits centred at the bottom of its parent.
			lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lps.addRule(RelativeLayout.CENTER_HORIZONTAL);

			showcaseView.setButtonPosition(lps);
			showcaseView.setStyle(ResourceHelper.getResourceId(this, "style", "CustomShowcaseTheme"));
			showcaseView.setButtonText(getString(ResourceHelper.getResourceId(this, "string", "next_tutorial")));
			tutorialStep = 0;
			}catch (Exception e) {
				e.printStackTrace();
				hideTutorial();
			}

		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	// Each click on the showcase moves the tutorial on by one step.
	@Override
	public void onClick(View view) {
		try {

			// showTutorial has already targeted the offers tab; clicks then move to the coin
			// button (0), first offer (1), products tab (2), first product (3), its title (4) and
			// its donut_progress (5), and click 6 marks the tutorial finished.
			switch (tutorialStep) {
			case 0:

				showcaseView.setTarget(new ViewTarget(tapCoinButton, true));
				showcaseView
						.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_tapcoin_count")));
				break;
			case 1:
				// The casts rely on the fixed order of fragments; a list with no first item view
				// makes this step throw.
				showcaseView.setTarget(new ViewTarget(((OffersFragment) fragments.get(0)).getItemAdapter()
						.getFirstItemView(), true));

				showcaseView.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_offer_item")));
				break;

			case 2:
				viewPager.setCurrentItem(1);
				showcaseView.setTarget(new ViewTarget(tabStrip.getTabViews().get(1), true));
				// The text reads sc_products_1, then "( ", the app name and ") ", then
				// sc_products_2.
				showcaseView.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_products_1")) + "( "
						+ ResourceHelper.getAppName(FirstPage.this) + ") "
						+ getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_products_2")));
				break;

			case 3:

				showcaseView.setTarget(new ViewTarget(((ProductsFragment) fragments.get(1)).getItemAdapter().getFirstItemView(), true));

				showcaseView.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_product_item")));
				break;

			case 4:

				showcaseView.setTarget(new ViewTarget(((ProductsFragment) fragments.get(1)).getItemAdapter().getFirstItemView()
						.findViewById(ResourceHelper.getResourceId(this, "id", "title")), true));
				showcaseView.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_product_item_name")));
				break;

			case 5:

				showcaseView.setTarget(new ViewTarget(((ProductsFragment) fragments.get(1)).getItemAdapter().getFirstItemView()
						.findViewById(ResourceHelper.getResourceId(this, "id", "donut_progress")), true));
				showcaseView
						.setContentText(getString(ResourceHelper.getResourceId(FirstPage.this, "string", "sc_product_item_price")));
				break;

			case 6:
				TapsellPreferences.getInstance(FirstPage.this).setTutorialFinished();
				hideTutorial();
			}
		}catch (Exception e) {
			e.printStackTrace();
			// A step whose target cannot be found ends the tutorial instead of leaving it stuck on
			// screen.
			hideTutorial();
		}
		// Also runs after step 6 or an error; that does no harm, because showcaseView is then null
		// and showTutorial sets the step back to 0 before the next use.
		tutorialStep++;

	}

	/**
	 * Wires the header buttons and builds the tabs; the first load comes from onResume, which
	 * follows onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getResourceId(this, "layout", "activity_first_page"));
		// Set before onResume sends the first request.
		RequestHeaders.setDirectMode(false, FirstPage.this);
		ImageButton imageButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "contactus"));

		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike resetFragments, this ignores the finished flag, so the user can replay
				// the tutorial whenever both lists are non-empty.
				if (suggestionsResponse != null && suggestionsResponse.getSuggestions().size() > 0
						&& suggestionsResponse.getAvailableProductItems().size() > 0)
					showTutorial();
				else
					Toast.makeText(FirstPage.this,
							getString(ResourceHelper.getResourceId(FirstPage.this, "string", "cannot_be_shown")), Toast.LENGTH_LONG)
							.show();
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "refresh"));
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshIfNeeded();
			}
		});

		tapCoinButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "showtapcoin"));

		tapCoinButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTapCoinDialog();
			}
		});

		ImageButton awardCode = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "gift"));

		awardCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAwardCodeDialog();
			}
		});

		ImageButton reportButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "more"));

		reportButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before the request so that the onResume after returning from ReportPage
				// does not reload, and it stays cleared if the request fails.
				shouldRefresh = false;
				final ProgressDialog progressDialog = new ProgressDialog(FirstPage.this);
				progressDialog.setTitle(getResources().getString(ResourceHelper.getResourceId(FirstPage.this, "string",
						"loading_title")));

				progressDialog.setMessage(getResources().getString(
						ResourceHelper.getResourceId(FirstPage.this, "string", "loading_mes")));

				progressDialog.show();

				HashMap<String, String> hashMap = new HashMap<String, String>();

				// Requests the first page of history: start index 0, ten entries.
				hashMap.put("startIndex", "0");
				hashMap.put("totalSize", "10");

				HttpRequestSample<Void, SuggestionsDoingAndDoneResponse> httpRequestSample = new HttpRequestSample<Void, SuggestionsDoingAndDoneResponse>(
						ApiUrls.getSuggestionHistoryUrl(), hashMap, FirstPage.this) {
					@Override
					public SuggestionsDoingAndDoneResponse successfull(String jsonResponseContent, Void output) {
						Gson gson = GsonHelper.getCustomGson();
						return gson.fromJson(jsonResponseContent,
								SuggestionsDoingAndDoneResponse.class);
					}

					@Override
					public SuggestionsDoingAndDoneResponse failed(int errorCode, Void output) {
						return null;
					}
					
					@Override
					public void postPorcess(boolean isSucceeded, SuggestionsDoingAndDoneResponse output) {
						super.postPorcess(isSucceeded, output);
					
						progressDialog.dismiss();
						if (!isSucceeded) {
							FirstPage.this.updateRefreshFlag(false, false);
						} else {
							Intent intent = new Intent(FirstPage.this, 
									ReportPage.class);
							// The parsed history goes to ReportPage under the key "doingresponse".
							intent.putExtra("doingresponse", output);

							FirstPage.this.startActivity(intent);
						}
					}
				};

				HttpConnectionHelper.getInstance().makeHttpConnection(
						httpRequestSample,FirstPage.this);
			}

		});
		// Called last so that viewPager and fragments exist before onResume triggers the first
		// load.
		setupViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads suggestions unless shouldRefresh was cleared, e.g. by the history
		// button before opening ReportPage.
		refreshIfNeeded();
	}
}
