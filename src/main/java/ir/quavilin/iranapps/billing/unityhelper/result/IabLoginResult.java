/*
 * Holds a login outcome as a success flag plus an error that only createFailed sets.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.util.InAppError;

public class IabLoginResult {
    boolean success;
    InAppError error;

    /**
     * Leaves error at its default of null rather than setting it explicitly.
     */
    public static IabLoginResult createSuccess() {
        IabLoginResult result = new IabLoginResult();
        result.success = true;
        return result;
    }

    public static IabLoginResult createFailed(InAppError error) {
        IabLoginResult result = new IabLoginResult();
        result.success = false;
        result.error = error;
        return result;
    }
}
