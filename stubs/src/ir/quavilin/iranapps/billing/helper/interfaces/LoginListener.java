/*
 * Stand-in for the second store's (IranApps') in-app helper library: reports the result of signing the user in.
 */
package ir.quavilin.iranapps.billing.helper.interfaces;

import ir.quavilin.iranapps.billing.helper.util.InAppError;

public interface LoginListener {
	void onLoginSucceed();

	void onLoginFailed(InAppError error);
}
