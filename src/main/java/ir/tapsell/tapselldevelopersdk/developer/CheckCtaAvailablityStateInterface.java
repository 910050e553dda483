/*
 * Callback that receives one response made of two flags: noInternet and hasAvailableCta.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface CheckCtaAvailablityStateInterface extends NoProguard {
	public void onResponse(boolean noInternet, boolean hasAvailableCta);
}
