/*
 * Checks how SuggestionsListResponse turns each suggestion's completion strategy into a
 * check-strategy number, and how filter drops suggestions whose validation rule fails on this
 * device. The response is parsed from hand-built JSON with the app's own Gson, initSuggestions
 * runs before filter, and the device state comes from Robolectric's package manager and telephony
 * shadows.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import ir.tapsell.tapselldevelopersdk.services.infrastructure.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The suggestions' completion strategies and the pre-checks that decide which are shown. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsListResponseTest {

	/**
	 * Builds one suggestion's JSON from the three fields the test varies, with actionOnClick
	 * fixed; the values go in unescaped, so they must hold no quotes.
	 */
	static String item(String title, String completion, String validation) {
		return "{\"title\":\"" + title + "\",\"actionOnClick\":\"x\",\"completionStrategy\":\"" + completion
				+ "\",\"suggestionValidationRule\":\"" + validation + "\"}";
	}

	@Test
	public void strategiesAreReadAndPreChecksFilter() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.have";
		// Only com.example.have is installed, so the PackageExist and PackageNot rules split on
		// it.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("356938035643809");
		SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson("{\"suggestions\":["
				+ item("none", "Ask", "None") + "," + item("notHave", "Ask", "PackageNot com.example.have") + ","
				+ item("notLack", "Check com.example.lack", "PackageNot com.example.lack") + ","
				+ item("existHave", "Duration 60000", "PackageExist com.example.have") + ","
				+ item("existLack", "Always", "PackageExist com.example.lack") + "," + item("imei", "Always", "Imei")
				+ "," + item("unknownRule", "Ask", "Later") + "]}", SuggestionsListResponse.class);
		response.initSuggestions();
		response.filter(app);

		List<String> shown = new ArrayList<>();
		for (SuggestedCallToActionsItem suggestion : response.getSuggestions())
			shown.add(suggestion.getTitle() + " " + suggestion.getCheckStrategy());
		// notHave and existLack go because their package rules fail; the strategies read as Ask 0,
		// Always 1, Check 2 and Duration 3, and the unrecognised rule Later keeps its suggestion.
		assertEquals("[none 0, notLack 2, existHave 3, imei 1, unknownRule 0]", shown.toString());

		// without the phone-state permission there is no device id
		phone.setReadPhoneStatePermission(false);
		response.filter(app);
		// Of the five left after the first filter, only imei should now go, leaving 4.
		assertEquals(4, response.getSuggestions().size());
	}
}
