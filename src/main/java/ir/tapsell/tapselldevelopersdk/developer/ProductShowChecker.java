/*
 * Single-method interface that gives a yes-or-no toShowIt answer for a given sku.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface ProductShowChecker extends NoProguard {
	public boolean toShowIt(String sku);
}
