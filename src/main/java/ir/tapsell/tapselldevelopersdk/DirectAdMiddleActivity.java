/*
 * Runs a two-phase direct-ad flow and returns its outcome to the caller through the result intent
 * built in finishWithResult. On first creation it posts the stored done-suggestions, plus optional
 * type and minimumAward filters, to the suggestions endpoint. It then takes the first item after
 * shuffling, and either shows that item's detail panel for CHECK_PACK or hands it straight to
 * selectItem. When the activity resumes later, onResume posts again with toGetAward and reports
 * the coin difference plus any awardedCoin. The resumedBefore flag and the saved "isResumedBefore"
 * and "userCoin" values carry this state across resumes and recreation.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;

public class DirectAdMiddleActivity extends Activity {

    /**
     * Coin balance from the first response, used as the baseline for the award computed in
     * onResume. It is null until that response arrives, and again in a recreated instance.
     */
    Integer userCoin = null;
    /**
     * Holds the bundle from onCreate, replaced by the one from onRestoreInstanceState. onResume
     * reads it to tell whether this is a return visit after recreation.
     */
    Bundle savedState;
    private Integer adType;
    private Integer minimumAward;
    private View waitingView;
    private View descriptionLayout;
    private ImageView backgroundImage;
    private ImageView icon;
    private TextView titleView;
    private WebView descriptionWebView;
    private ImageButton cafeBazaarButton;
    private ImageButton closeButton;
    /**
     * False until the first onResume finishes. Any later onResume in the same instance treats the
     * user as back from the suggestion.
     */
    private boolean resumedBefore = false;

    /**
     * The first item of the shuffled list. It must be set before initViews or a click listener
     * uses it.
     */
    SuggestedCallToActionsItem suggestion;

    /**
     * Every outcome is reported here: connected means the server answered, available means a
     * suggestion existed, and award is the coin count. Example: a failed first request gives
     * (false, false, 0), an empty list gives (true, false, 0), and the close button gives (true,
     * true, 0).
     */
    final void finishWithResult(boolean connected, boolean available, int award) {
        Intent intent = new Intent();
        intent.putExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", connected);
        intent.putExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", available);
        intent.putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", award);
        // The result is tagged with the SDK's result-code constant, so the caller can tell this
        // result apart by that code.
        setResult(DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, intent);
        finish();
    }

    /**
     * Called only for CHECK_PACK suggestions, after suggestion is set. It swaps the waiting view
     * for the description panel and binds the panel's views.
     */
    final void initViews() {
        waitingView = findViewById(ResourceHelper.getResourceId(this, "id", "waiting"));
        descriptionLayout = findViewById(ResourceHelper.getResourceId(this, "id", "description_layout"));

        waitingView.setVisibility(View.GONE);
        descriptionLayout.setVisibility(View.VISIBLE);

        backgroundImage = (ImageView) findViewById(
                ResourceHelper.getResourceId(this, "id", "background_image"));
        icon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "icon"));
        cafeBazaarButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "btn_cafe_bazaar"));
        closeButton = (ImageButton) findViewById(ResourceHelper.getResourceId(this, "id", "close_btn"));
        descriptionWebView = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "description"));
        titleView = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "title"));

        // These calls need suggestion to be non-null and the views above already looked up, so
        // this order must hold.
        showLogos();
        showDescription();
        setClickListeners();

    }

    private void showLogos() {
        UiProvider.getInstance(DirectAdMiddleActivity.this)
                .showLogo(suggestion.getIconUrl(), icon);
        UiProvider.getInstance(DirectAdMiddleActivity.this)
                .showBeautifulLogo(suggestion.getPicUrl(), backgroundImage);
    }

    private void showDescription() {
        titleView.setText(suggestion.getTitle());
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/BKOODB.TTF");
        titleView.setTypeface(typeFace);
        // setTextSize with a bare float is in sp. The title uses its own asset font, separate from
        // the CSS font in the description page.
        titleView.setTextSize(26f);
        String html =
                "<html>\n" +
                        "<head>\n" +
                        "<style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: Yekan;\n" +
                        "    src: url(\"file:///android_asset/fonts/Yekan.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: Yekan;\n" +
                        "    font-size: medium;\n" +
                        "    text-align: justify; direction: rtl;\n" +
                        "}\n" +
                        "</style>\n" +
                        "</head>\n" +
                        "<body>\n" + suggestion.getHtmlDescription() + "</body>\n" +
                        "</html>";
        // Reuses CtaDescription's single file, so this page replaces whatever that screen last
        // saved there, and the reverse.
        CtaDescription.saveHtml(this, html);
        descriptionWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // A transparent background lets the views behind the WebView show through.
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        descriptionWebView.loadUrl(CtaDescription.getHtmlFileUrl(this));
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing without acting still reports connected and available, with an award of
                // 0.
                finishWithResult(true, true, 0);

            }

        });
        cafeBazaarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final ProgressDialog progressDialog = new ProgressDialog(DirectAdMiddleActivity.this);
                progressDialog.setTitle(
                        DirectAdMiddleActivity.this.getResources().getString(
                                ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_title")));
                progressDialog.setMessage(
                        DirectAdMiddleActivity.this.getResources().getString(
                                ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_mes")));
                progressDialog.show();
                // This activity passes itself and the open dialog to selectItem. When the user
                // comes back, onResume runs the award check, because resumedBefore is already true
                // by then.
                suggestion.selectItem(DirectAdMiddleActivity.this, progressDialog);

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", "direct_ad_middle"));

        // Direct mode is set on the request headers before either request in this activity is
        // made.
        RequestHeaders.setDirectMode(true, DirectAdMiddleActivity.this);

        // Kept so that onResume, which runs after onCreate, can read the flags saved before
        // recreation.
        savedState = savedInstanceState;

        // -1 marks an absent extra; such values are left out of the request below.
        adType = getIntent().getIntExtra("type", -1);
        minimumAward = getIntent().getIntExtra("minimumAward", -1);

        // Runs for a first visit only. On a fresh instance resumedBefore is always false, so after
        // recreation the bundle decides: a saved true for "isResumedBefore" skips this request and
        // leaves the award check to onResume.
        if (!resumedBefore && (
                savedInstanceState == null || !savedInstanceState.containsKey("isResumedBefore") ||
                savedInstanceState.getBoolean("isResumedBefore") == false
                )) {

            final ProgressDialog dialog = new ProgressDialog(DirectAdMiddleActivity.this);
            dialog.setTitle(getResources().getString(
                    ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_title")));
            dialog.setMessage(getResources().getString(
                    ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_mes")));
            dialog.show();

            // The request starts from the stored done-suggestions map, and the callback later
            // reads that map's "doneSuggestions" entry back.
            final Map<String, Object> urlParams = new HashMap<String, Object>();
            Map<String, Object> doneSuggestions = TapsellPreferences.getInstance(
                    DirectAdMiddleActivity.this).getDoneSuggestions();
            urlParams.putAll(doneSuggestions);

            if ((adType != null) && (adType != -1))
                urlParams.put("type", adType);

            if ((minimumAward != null) && (minimumAward != -1))
                urlParams.put("minimumAward", minimumAward);

            HttpRequestSample<Void, SuggestionsListResponse> request =
                    new HttpRequestSample<Void, SuggestionsListResponse>
                            ("https://api.adserver.example/api/v1/suggestions/", urlParams,
                                    "POST_BODY",
                                    DirectAdMiddleActivity.this) {

                @Override
                public SuggestionsListResponse successfull(
                        String jsonResult, Void returnObject) {

                    SuggestionsListResponse suggestionListResponse =
                            GsonHelper.getCustomGson().fromJson(jsonResult,
                                    SuggestionsListResponse.class);
                    // successfull runs on the raw JSON and builds the parsed, filtered response
                    // that postPorcess later receives.
                    suggestionListResponse.initSuggestions();
                    suggestionListResponse.filter(context);
                    // This needs getDoneSuggestions to have supplied a "doneSuggestions" entry;
                    // otherwise get returns null and toString throws.
                    TapsellPreferences.getInstance(context).applyServerSuggestions(
                            doneSuggestions.get("doneSuggestions").toString());

                    return suggestionListResponse;

                }

                @Override
                public SuggestionsListResponse failed(int ec, Void returnObject) {

                    // Returning null marks a failed request. postPorcess reads the response only
                    // when success is true.
                    return null;

                }

                @Override
                public void postPorcess(boolean success,
                                        SuggestionsListResponse returnObject) {

                    // The base handling runs first, before this activity sets its result.
                    super.postPorcess(success, returnObject);

                    if (!success) {
                        // Any exception from dismiss is caught and only printed.
                        finishWithResult(false, false, 0);
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        // The list is filtered a second time, now against this activity, after the
                        // filter in successfull.
                        returnObject.filter(DirectAdMiddleActivity.this);

                        // Nothing is left after filtering, so the result is connected but
                        // unavailable.
                        if (returnObject.getSuggestions().size() == 0) {
                            finishWithResult(true, false, 0);
                            dialog.dismiss();
                            DirectAdMiddleActivity.this.finish();
                        }
                        else {
                            // Index 0 is taken after shuffleSuggestions, so the item used depends
                            // on that call's ordering.
                            returnObject.shuffleSuggestions();

                            suggestion = returnObject.getSuggestions().get(0);
                            // Stored as the baseline that onResume later subtracts from the new
                            // balance.
                            userCoin = returnObject.getUserTapCoinAmount();

                            // CHECK_PACK items get the detail panel and wait for a tap. Any other
                            // strategy goes straight to selectItem with the still-open dialog.
                            if (suggestion.getCheckStrategy() == SuggestedCallToActionsItem.CHECK_PACK) {
                                initViews();
                                dialog.dismiss();
                            }
                            else {
                                suggestion.selectItem(DirectAdMiddleActivity.this, dialog);
                            }
                        }
                    }
                }
            };

            HttpConnectionHelper.getInstance().makeHttpConnection(
                    request, DirectAdMiddleActivity.this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        try {
            // The restored bundle replaces the one from onCreate. onRestoreInstanceState runs
            // before onResume, so the check below sees it.
            savedState = savedInstanceState;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Back from the suggested action: ask the server how many coins were earned.
        if (resumedBefore == true || (
                savedState != null && savedState.containsKey("isResumedBefore") &&
                savedState.getBoolean("isResumedBefore") == true
                )) {

            final ProgressDialog dialog = new ProgressDialog(DirectAdMiddleActivity.this);
            dialog.setTitle(getResources().getString(
                    ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_title")));
            dialog.setMessage(getResources().getString(
                    ResourceHelper.getResourceId(DirectAdMiddleActivity.this, "string", "loading_mes")));
            dialog.show();

            final Map<String, Object> urlParams = new HashMap<String, Object>();
            Map<String, Object> doneSuggestions = TapsellPreferences.getInstance(
                    DirectAdMiddleActivity.this).getDoneSuggestions();
            urlParams.putAll(doneSuggestions);
            // Unlike the first request, this one adds toGetAward and leaves out type and
            // minimumAward.
            urlParams.put("toGetAward", true);

            HttpRequestSample<Void, SuggestionsListResponse> request =
                    new HttpRequestSample<Void, SuggestionsListResponse>
                            ("https://api.adserver.example/api/v1/suggestions/", urlParams,
                                    "POST_BODY",
                                    DirectAdMiddleActivity.this) {

                @Override
                public SuggestionsListResponse successfull(
                        String jsonResult, Void returnObject) {

                    SuggestionsListResponse suggestionListResponse =
                            GsonHelper.getCustomGson().fromJson(jsonResult,
                                    SuggestionsListResponse.class);
                    suggestionListResponse.initSuggestions();
                    suggestionListResponse.filter(context);
                    TapsellPreferences.getInstance(context).applyServerSuggestions(
                            doneSuggestions.get("doneSuggestions").toString());

                    return suggestionListResponse;

                }

                @Override
                public SuggestionsListResponse failed(int ec, Void returnObject) {

                    return null;

                }

                @Override
                public void postPorcess(boolean success,
                                        SuggestionsListResponse returnObject) {

                    super.postPorcess(success, returnObject);

                    // awardSum stays 0 on failure or when the difference can't be computed.
                    int awardSum = 0;

                    if (!success) {
                        finishWithResult(false, false, 0);
                    }
                    else {
                        try {
                            // The award is the current balance minus the first-visit balance.
                            // After recreation userCoin is null, so the saved "userCoin" is used;
                            // if that key is absent, it defaults to the current balance and the
                            // difference is 0. A null savedState throws here and the catch sets 0.
                            // Example: a balance of 120 against a saved 100 gives 20.
                            awardSum = returnObject.getUserTapCoinAmount() -
                                    (userCoin == null ? savedState.getInt("userCoin", returnObject.getUserTapCoinAmount()) : userCoin);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            awardSum = 0;
                        }

                        // A missing awardedCoin counts as 0. Example: 20 from the difference plus
                        // an awardedCoin of 5 reports 25.
                        awardSum += (returnObject.getAwardedCoin() != null ? returnObject.getAwardedCoin() : 0);

                        finishWithResult(true, true, awardSum);
                    }

                    try {
                        dialog.dismiss();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached on both branches, after the dialog is dismissed.
                    DirectAdMiddleActivity.this.finish();
                }
            };

            HttpConnectionHelper.getInstance().makeHttpConnection(
                    request, DirectAdMiddleActivity.this);
        }

        // Set after the check, so on a fresh start the first onResume skips the award request and
        // every later onResume in this instance makes it.
        resumedBefore = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Together these two values let a recreated instance enter the award phase with its
            // baseline.
            outState.putBoolean("isResumedBefore", resumedBefore);
            // putInt takes an int, so a null userCoin throws when unboxed. The catch then keeps
            // the flag above saved without a coin value, which is the case onResume covers with
            // its default.
            outState.putInt("userCoin", userCoin);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
