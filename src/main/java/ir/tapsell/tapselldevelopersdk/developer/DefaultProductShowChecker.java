/*
 * A ProductShowChecker whose toShowIt returns true for every sku, including null.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class DefaultProductShowChecker implements NoProguard,
		ProductShowChecker {

	@Override
	public boolean toShowIt(String sku) {
		return true;
	}

}
