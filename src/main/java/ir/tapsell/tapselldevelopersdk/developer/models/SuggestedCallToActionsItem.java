/*
 * Holds one suggested call-to-action that Gson deserializes, and turns its coded rule strings into
 * integer strategies. Gson fills the fields directly, so init() replays the setters to derive
 * checkStrategy, checkPack, duration, preCheckStrategy and the package names from
 * completionStrategy and suggestionValidationRule. preCheck(Context) decides whether the item may
 * be shown on this device. selectItem(...) records locally how completion will be checked, reports
 * the doing state to the server and, on success, opens the item's action. The object is
 * Serializable because selectItem passes it as an intent extra.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.CtaDescription;
import ir.tapsell.tapselldevelopersdk.DataFailedActivity;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.ShowVideoPage;
import ir.tapsell.tapselldevelopersdk.WebViewActivity;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SuggestedCallToActionsItem implements NoProguard, Serializable {

    /**
     * State value sent as newState when an item is selected. Its value 2 is shared with CHECK_PACK
     * and NONE, which belong to other code sets, so compare each constant only against its own
     * field.
     */
    public static final int DOING_STATE = 2;
    private static final long serialVersionUID = 3747271516234822992L;
    /**
     * Values for checkStrategy, set from completionStrategy. A field left at its zero default
     * reads as ASK_SERVER.
     */
    public static final int ASK_SERVER  = 0;
    public static final int ALWAYS_OK = 1;
    public static final int CHECK_PACK = 2;
    public static final int DURATION_PASSED = 3;
    /**
     * Values for preCheckStrategy, set from suggestionValidationRule. A zero default reads as
     * PACKAGE_NOT_EXIST, which lets the item through while notExistingPackageName is null, because
     * no package name equals null.
     */
    public static final int IMEI_NOT_NULL = 1;
    public static final int NONE = 2;
    public static final int PACKAGE_NOT_EXIST = 0;
    public static final int PACKAGE_EXIST = 3;

    @SerializedName("actionOnClick")
    private String actionOnClick;
    @SerializedName("actionOnClickType")
    private String actionOnClickType = Intent.ACTION_VIEW;
    @SerializedName("awardCoin")
    private int awardCoin;
    @SerializedName("callToActionId")
    private UUID callToActionId;
    @SerializedName("completionStrategy")
    private String completionStrategy;
    @SerializedName("suggestionValidationRule")
    private String suggestionValidationRule;
    @SerializedName("htmlDescription")
    private String htmlDescription;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("picUrl")
    private String picUrl;
    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("title")
    private String title;
    private String todoCommand;

    /**
     * Derived fields, filled by setCompletionStrategy and setSuggestionValidationRule, though the
     * JSON may also carry them under these names.
     */
    @SerializedName("checkStrategy")
    private int checkStrategy;

    @SerializedName("checkPack")
    private String checkPack;

    @SerializedName("duration")
    private int duration;

    @SerializedName("preCheckStrategy")
    private int preCheckStrategy;
    @SerializedName ("notExistingPackageName")
    private String notExistingPackageName;
    @SerializedName ("existingPackageName")
    private String existingPackageName;

    public String getActionOnClickType() {
        return actionOnClickType;
    }

    /**
     * Accepts a device id only if it is non-null, longer than 10 characters and parseable as a
     * long. For example, 15 digits pass, 8 digits fail on length, and a digit string above
     * Long.MAX_VALUE fails because parseLong throws.
     */
    private boolean isImei(String imei) {
        return imei != null && imei.length() > 10 && isInteger(imei);
    }

    private boolean isInteger(String value) {
        boolean isLong;
        try {
            Long.parseLong(value);
            isLong = true;
        } catch (NumberFormatException e) {
            isLong = false;
        }
        return isLong;
    }

    public SuggestedCallToActionsItem() {
    }

    public String getActionOnClick() {
        return actionOnClick;
    }

    public int getAwardCoin() {
        return awardCoin;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    public String getCompletionStrategy() {
        return completionStrategy;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public String getTitle() {
        return title;
    }

    public String getTodoCommand() {
        return todoCommand;
    }

    /**
     * Replays each setter on the current field values so the derived strategy fields are computed
     * after Gson has filled the raw strings. It must run before preCheck and selectItem.
     * completionStrategy and suggestionValidationRule must be non-null here, since their setters
     * call contains on them.
     */
    public void init() {
        setSuggestionId(suggestionId);
        setCallToActionId(callToActionId);
        setTitle(title);
        setAwardCoin(awardCoin);
        setActionOnClick(actionOnClick);
        setCompletionStrategy(completionStrategy);
        setSuggestionValidationRule(suggestionValidationRule);
        setHtmlDescription(htmlDescription);
        setIconUrl(iconUrl);
        setPicUrl(picUrl);
    }

    /**
     * Marks the item as in progress and, once the server replies, launches its action. pDialog is
     * dismissed on either outcome, so the caller must pass a showing dialog.
     */
    public void selectItem(final Context context, final ProgressDialog pDialog) {
        // Only ordinary actions record a completion check locally, keyed by the suggestion id.
        // Video items, web-view items and ASK_SERVER items record nothing here.
        if (!isVideo() && !isWebView()){
            if(checkStrategy == CHECK_PACK) {
                TapsellPreferences.getInstance(context).addCheckPack(suggestionId.toString(),checkPack);
            }
            if (checkStrategy == ALWAYS_OK) {
                TapsellPreferences.getInstance(context).addAlwaysOkId(suggestionId.toString());
            }
            if(checkStrategy == DURATION_PASSED){
                TapsellPreferences.getInstance(context).addDurationPassed(suggestionId.toString(),duration);
            }
        }
        // The request body carries newState=2 (DOING_STATE) as a string.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("newState",DOING_STATE + "");
        // POSTs to the status URL for this suggestion. The Integer result type carries the error
        // code from failed, while successfull yields null.
        HttpConnectionHelper.getInstance().makeHttpConnection(new HttpRequestSample<Void, Integer>(ApiUrls.getSuggestionStatusUrl(suggestionId.toString()), paramsMap,
                "POST", context) {
            @Override
            public Integer successfull(String result, Void input) {
                return null;
            }

            @Override
            public Integer failed(int errorCode, Void input) {
                return errorCode;
            }

            @Override
            public void postPorcess(boolean isSuccessful, Integer error) {
                super.postPorcess(isSuccessful, error);
                pDialog.dismiss();
                // On failure the error dialog appears only when the context is a
                // DataFailedActivity that can host it.
                if (!isSuccessful) {
                    if (context instanceof DataFailedActivity) {
                        ((DataFailedActivity) context).showDataFailedDialog(false);
                    }
                } else {
                    // Video is tested before web view, so an action containing both markers opens
                    // the video page.
                    if (SuggestedCallToActionsItem.this.isVideo()) {
                        Intent intent = new Intent(context, ShowVideoPage.class);
                        intent.putExtra("suggestion", SuggestedCallToActionsItem.this);
                        context.startActivity(intent);
                    } else if (SuggestedCallToActionsItem.this.isWebView()) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("suggestion", SuggestedCallToActionsItem.this);
                        context.startActivity(intent);
                    } else {
                        // Any other action becomes an implicit intent built from actionOnClickType
                        // and the actionOnClick URI, for example ACTION_VIEW with a web address.
                        Intent intent = new Intent(SuggestedCallToActionsItem.this.getActionOnClickType(),
                                Uri.parse(SuggestedCallToActionsItem.this.getActionOnClick()));
                        context.startActivity(intent);
                    }
                    // The description screen closes only after a successful launch; a failure
                    // leaves it open.
                    if (context instanceof CtaDescription) {
                        ((CtaDescription) context).finish();
                    }
                }
            }
        }, context);
    }

    /**
     * Looks for the video marker anywhere in actionOnClick, which must be non-null here and in
     * isWebView.
     */
    public boolean isVideo() {
        return actionOnClick.contains("PlayVideo:::");
    }

    public boolean isWebView() {
        return actionOnClick.contains("WebView:::");
    }

    public void setActionOnClick(String actionOnClick) {
        this.actionOnClick = actionOnClick;
    }

    public void setActionOnClickType(String actionOnClickType) {
        this.actionOnClickType = actionOnClickType;
    }

    public void setAwardCoin(int awardCoin) {
        this.awardCoin = awardCoin;
    }

    public void setCallToActionId(UUID callToActionId) {
        this.callToActionId = callToActionId;
    }

    /**
     * Maps the completion text to checkStrategy by the first keyword found, tested in the order
     * Always, Ask, Check, Duration. For Check and Duration the second space-separated token is the
     * argument: "Check com.example.app" sets checkPack to com.example.app, and "Duration 30" sets
     * duration to 30. Text with no keyword leaves checkStrategy unchanged.
     */
    public void setCompletionStrategy(String completionStrategy) {
        this.completionStrategy = completionStrategy;
        if (completionStrategy.contains("Always")) {
            checkStrategy = ALWAYS_OK;
        } else if (completionStrategy.contains("Ask")) {
            checkStrategy = ASK_SERVER;
        } else if (completionStrategy.contains("Check")) {
            checkStrategy = CHECK_PACK;
            checkPack = completionStrategy.split(" ")[1];
        } else if (completionStrategy.contains("Duration")) {
            checkStrategy = DURATION_PASSED;
            duration = Integer.parseInt(completionStrategy.split(" ")[1]);
        }
    }

    public void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSuggestionId(UUID suggestionId) {
        this.suggestionId = suggestionId;
    }

    public String getSuggestionValidationRule() {
        return suggestionValidationRule;
    }

    /**
     * Maps the validation text to preCheckStrategy, tested in the order None, PackageNot,
     * PackageExist, Imei. The package variants take the second space-separated token as the
     * package name, so "PackageExist com.example.app" makes preCheck require that app. Unmatched
     * text leaves the previous strategy in place.
     */
    public void setSuggestionValidationRule(String suggestionValidationRule) {
        this.suggestionValidationRule = suggestionValidationRule;
        if (suggestionValidationRule.contains("None")) {
            preCheckStrategy = NONE;
        } else if (suggestionValidationRule.contains("PackageNot")) {
            preCheckStrategy = PACKAGE_NOT_EXIST;
            notExistingPackageName = suggestionValidationRule.split(" ")[1];
        } else if (suggestionValidationRule.contains("PackageExist")){
            preCheckStrategy = PACKAGE_EXIST;
            existingPackageName = suggestionValidationRule.split(" ")[1];
        }else if (suggestionValidationRule.contains("Imei")) {
            preCheckStrategy = IMEI_NOT_NULL;
        }


    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodoCommand(String todoCommand) {
        this.todoCommand = todoCommand;
    }

    /**
     * Returns whether the item may be shown on this device. IMEI_NOT_NULL requires a valid-looking
     * device id. PACKAGE_NOT_EXIST rejects the item when the named app is installed, and
     * PACKAGE_EXIST accepts it only when the named app is installed. NONE or any other value
     * allows it.
     */
    public boolean preCheck(Context context) {
        boolean isAllowed = true;
        if (preCheckStrategy == IMEI_NOT_NULL) {
            // Reading the device id needs the phone-state permission; without it the id is null.
            // A null or short id rejects the suggestion.
            String imei = RequestHeaders.getDeviceId(context);
            isAllowed = isImei(imei);
        } else if(preCheckStrategy == PACKAGE_NOT_EXIST){
            // Scans every installed application for an exact package-name match, and the first
            // match decides.
            final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if(packageInfo.packageName.equals(notExistingPackageName)) {
                    isAllowed = false;
                    break;
                }
            }

        }else if(preCheckStrategy == PACKAGE_EXIST){
            final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // Starts false, so an empty package list or no match rejects the item.
            isAllowed = false;
            for (ApplicationInfo packageInfo: packages) {
                if(existingPackageName.equals(packageInfo.packageName)) {
                    isAllowed = true;
                    break;
                }
            }
        }
        return isAllowed;
    }

    public String getTodoCommand(final Context context) {
       return "";
    }
}
