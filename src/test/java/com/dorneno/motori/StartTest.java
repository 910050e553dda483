/*
 * Drives the app under Robolectric as the game would: each test starts a GameHost, passes a call
 * by name through GameStart.call, runs settle(), then reads what was sent back to Unity, what is
 * on screen or which intents left the app.
 */
package com.dorneno.motori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.ixmeno.BazaarIAB.IABPlugin;
import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.FirstPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game starts as Unity starts it, and takes the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameActivityStartsAndTakesCalls() throws Exception {
		GameHost host = GameHost.start(false);
		assertTrue(host.top() instanceof IABPlugin);
		assertSame(host.top(), UnityPlayer.currentActivity);

		GameStart.call("IABPlugin.Init");
		host.settle();
		assertEquals("Bazaar_IABAndroidManager.ServiceConnection: true", host.unityMessages.get(0));
	}

	@Test
	public void offerWallWithNoServerShowsDataFailed() throws Exception {
		GameHost host = GameHost.start(false);
		GameStart.call("TapsellDeveloperInfo.startActivity");
		host.settle();
		assertTrue(host.top() instanceof FirstPage);
		// The screen text is also the assertion message, so a failure prints what was shown.
		assertTrue(host.screen(), host.screen().contains("dialog: [" + host.top().getString(R.string.get_data_failed_title) + "]"));
		host.dialog().findViewById(R.id.btn_ok).performClick();
		host.settle();
		// Pressing OK on the data-failed dialog should send the user to the wireless settings,
		// recorded as the first intent in host.outside.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, host.outside.get(0).getAction());
	}
}
