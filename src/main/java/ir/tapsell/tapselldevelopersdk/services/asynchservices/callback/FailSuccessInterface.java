/*
 * Contract for reading a reply string: init parses it and reports success, after which the getters
 * describe the outcome.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface FailSuccessInterface extends NoProguard {
    int getFailureCode();

    String getMessage();

    boolean init(String reply);

    boolean isSuccessful();
}
