/*
 * Checks the completion rules TapsellPreferences keeps locally: which ones getDoneSuggestions
 * reports as done, and that applyServerSuggestions clears the ids the server sends back while
 * keeping the rest.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The completion rules kept locally until the server has credited them. */
@RunWith(RobolectricTestRunner.class)
public class TapsellPreferencesTest {

	@Test
	public void doneRulesAreSentAndTheCreditedOnesCleared() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.have";
		shadowOf(app.getPackageManager()).installPackage(installed);
		TapsellPreferences prefs = new TapsellPreferences(app);
		prefs.addAlwaysOkId("always");
		prefs.addCheckPack("installed", "com.example.have");
		prefs.addCheckPack("missing", "com.example.lack");
		// passed, given -1000, is expected to count as done at once; waiting, given 60000, is not.
		prefs.addDurationPassed("passed", -1000);
		prefs.addDurationPassed("waiting", 60000);
		// installed counts as done because com.example.have is on the device; missing does not,
		// since com.example.lack is never installed.
		assertEquals(new HashSet<>(Arrays.asList("always", "installed", "passed")),
				new HashSet<>((List<?>) prefs.getDoneSuggestions().get("doneSuggestions")));

		// The credited ids come as the text of a list, not as JSON; each named id leaves whichever
		// store holds it.
		prefs.applyServerSuggestions("[always, installed, passed]");
		assertEquals("[]", prefs.getAlwaysOkIds().toString());
		assertEquals("{missing=com.example.lack}", prefs.getCheckPackMap().toString());
		assertEquals("[waiting]", prefs.getDurationPassedMap().keySet().toString());
		assertEquals("[]", prefs.getDoneSuggestions().get("doneSuggestions").toString());
	}
}
