/*
 * Reports connection state as a numeric status plus an optional error; each factory sets one code,
 * and only createFailed attaches an error.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.util.InAppError;

public class IabConnectionResult {
    // 0 = connected, 1 = failed, 2 = connection lost
    int status;
    InAppError error;

    public static IabConnectionResult createSuccess() {
        IabConnectionResult result = new IabConnectionResult();
        result.status = 0;
        result.error = null;
        return result;
    }

    public static IabConnectionResult createFailed(InAppError error) {
        IabConnectionResult result = new IabConnectionResult();
        result.status = 1;
        result.error = error;
        return result;
    }

    /**
     * Uses code 2 rather than 1, keeping a lost connection distinct from a failed one; no error is
     * attached.
     */
    public static IabConnectionResult createConnectionLost() {
        IabConnectionResult result = new IabConnectionResult();
        result.status = 2;
        result.error = null;
        return result;
    }
}
