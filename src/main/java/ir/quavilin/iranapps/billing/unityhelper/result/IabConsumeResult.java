/*
 * Reports a consume attempt as one of three status codes plus an optional error, each made by its
 * own factory.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.util.InAppError;

public class IabConsumeResult {
    // 0 = consumed, 1 = not owned, 2 = failed
    int status;
    InAppError error;

    public static IabConsumeResult createSuccess() {
        IabConsumeResult result = new IabConsumeResult();
        result.status = 0;
        result.error = null;
        return result;
    }

    /**
     * Code 1 with no error keeps not owned apart from a real failure, which is code 2 and carries
     * an error.
     */
    public static IabConsumeResult createNotOwned() {
        IabConsumeResult result = new IabConsumeResult();
        result.status = 1;
        result.error = null;
        return result;
    }

    public static IabConsumeResult createFailed(InAppError error) {
        IabConsumeResult result = new IabConsumeResult();
        result.status = 2;
        result.error = error;
        return result;
    }
}
