/*
 * Lets a Unity game ask the server whether call-to-action suggestions exist, and lets it open the
 * screen that shows them. checkCtaAvailability builds the request from the stored done-suggestions
 * plus optional type and minimum-award filters. It sends the request through HttpConnectionHelper
 * and reports the outcome to Unity with UnitySendMessage as a two-letter flag prefix followed by a
 * number. showNewCta passes the same filters as extras to the Router activity. Both methods take
 * the current activity from UnityPlayer, and a value of 0 for either filter means no filter.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.Router;
import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;

public class DeveloperCtaInterface implements NoProguard {

	/**
	 * Named int codes; none of them is 0, which checkCtaAvailability and showNewCta treat as no
	 * type filter.
	 */
	public static final int PAY_PER_INSTALL = 1;
	public static final int PAY_PER_CHARGE = 2;
	public static final int VIDEO_PLAY = 3;
	public static final int WEB_VIEW = 4;

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static DeveloperCtaInterface _instance = null;

	/**
	 * returns the instance of this class as a singleton
	 * 
	 * @return instance of DeveloperCtaInterface
	 */
	public static DeveloperCtaInterface getInstance() {
		if (_instance == null) {
			_instance = new DeveloperCtaInterface();
		}
		return _instance;
	}

	public static final String TAPSELL_DIRECT_CONNECTED_RESPONSE = "TAPSELL_DIRECT_CONNECTED_RESPONSE";
	public static final String TAPSELL_DIRECT_AVAILABLE_RESPONSE = "TAPSELL_DIRECT_AVAILABLE_RESPONSE";
	public static final String TAPSELL_DIRECT_AWARD_RESPONSE = "TAPSELL_DIRECT_AWARD_RESPONSE";

	public static final int TAPSELL_DIRECT_ADD_REQUEST_CODE = 2310537;
	public static final int TAPSELL_DIRECT_ADD_RESULT_CODE = 2310536;

	// Encodes both flags as "t"/"f" characters
	final String encodeFlags(boolean firstPart, boolean secondPart) {

		// For example, encodeFlags(true, false) gives "tf", and the result is always exactly two
		// characters.
		String txt = "";

		txt += firstPart ? "t" : "f";
		txt += secondPart ? "t" : "f";

		return txt;
	}

	public void checkCtaAvailability(int type, int minimumAward, boolean isDirect) {
		final Activity activity = UnityPlayer.currentActivity;

		// The isDirect flag goes to TapsellPreferences before any request is built, whatever the
		// request's outcome.
		TapsellPreferences.getInstance(activity).setDirect(isDirect);

		final Integer _type;
		final Integer _minimumAward;
		// Zero means no filter, so a type or minimumAward of 0 is left out of the request params
		// entirely.
		if (type == 0)
			_type = null;
		else
			_type = type;
		if (minimumAward == 0)
			_minimumAward = null;
		else
			_minimumAward = minimumAward;

		Map<String, Object> params = new HashMap<String, Object>();

		Map<String, Object> doneSuggestions = TapsellPreferences.getInstance(activity)
				.getDoneSuggestions();

		// The stored done-suggestions form the base of the request, and type and minimumAward are
		// put afterwards, so they overwrite any entries with the same name.
		params.putAll(doneSuggestions);

		if (_type != null) {
			params.put("type", _type);
		}

		if (_minimumAward != null) {
			params.put("minimumAward", _minimumAward);
		}

		HttpRequestSample<Void, SuggestionsListResponse> httpRequest = new HttpRequestSample<Void, SuggestionsListResponse>(
				"https://api.adnetwork.example/api/v1/suggestions/", params, "POST_BODY", activity) {

			@Override
			public SuggestionsListResponse failed(int responseCode, Void param) {
				// No response object is built for a failed call, which leaves postPorcess with
				// isSuccess false.
				return null;
			}

			@Override
			public void postPorcess(boolean isSuccess,
					SuggestionsListResponse response) {
				super.postPorcess(isSuccess, response);

				// On failure Unity gets "ff" followed by type + minimumAward * 100, computed from
				// the raw arguments. For example, type 2 with minimumAward 5 gives "ff502", and 0
				// with 0 gives "ff0".
				if (isSuccess == false) {
					UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName,
							UnityMessages.ctaAvailabilityMethod,
							encodeFlags(false, false) + (type + (minimumAward * 100)));
				} else {
					// The response is filtered again before counting, and the second flag is t
					// only when at least one suggestion remains: for type 2 and minimumAward 5,
					// the message is "tt502" or "tf502".
					response.filter(context);
					UnityPlayer.UnitySendMessage(
							UnityMessages.gameObjectName,
							UnityMessages.ctaAvailabilityMethod,
							encodeFlags(
									true,
									response.getSuggestions().size() > 0)
									+ (type + (minimumAward * 100)));
				}

			}

			@Override
			public SuggestionsListResponse successfull(String jsonData,
					Void param) {
				// Parses with the custom Gson, builds and filters the suggestion list, then hands
				// the "doneSuggestions" entry read before the request back to TapsellPreferences.
				SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson(jsonData,
						SuggestionsListResponse.class);

				response.initSuggestions();
				response.filter(context);

				TapsellPreferences.getInstance(context).applyServerSuggestions(
						doneSuggestions.get("doneSuggestions").toString());

				return response;
			}

		};

		HttpConnectionHelper.getInstance().makeHttpConnection(httpRequest,
				activity);
	}

	/**
	 * Opens Router from the current Unity activity; a filter of 0 is left off the intent, so
	 * Router sees no type or minimumAward extra for it.
	 */
	public void showNewCta(int type, int minimumAward) {

		Activity context = UnityPlayer.currentActivity;

		final Integer _type;
		final Integer _minimumAward;
		if (type == 0)
			_type = null;
		else
			_type = type;
		if (minimumAward == 0)
			_minimumAward = null;
		else
			_minimumAward = minimumAward;

		Intent intent = new Intent(context, Router.class);

		if (_type != null) {
			intent.putExtra("type", _type);
		}

		if (_minimumAward != null) {
			intent.putExtra("minimumAward", _minimumAward);
		}

		context.startActivity(intent);

	}

	public CtaCallback callback;

	public CtaCallback getCallback() {
		return callback;
	}

	public void setCallback(CtaCallback callback) {
		this.callback = callback;
	}

}
