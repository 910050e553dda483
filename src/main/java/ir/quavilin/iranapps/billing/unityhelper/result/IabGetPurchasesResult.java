/*
 * Holds the result of a purchases query: on success a list of purchase data and a continuation
 * token, on failure only an error, with the other fields nulled by the factory.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.model.PurchaseData;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

import java.util.ArrayList;

public class IabGetPurchasesResult {
    boolean success;
    ArrayList<PurchaseData> data;
    /**
     * Passed through unchanged from createSuccess with no null check; createFailed sets it to
     * null.
     */
    String continuation_token;
    InAppError error;

    public static IabGetPurchasesResult createSuccess(ArrayList<PurchaseData> data, String continuation_token) {
        IabGetPurchasesResult result = new IabGetPurchasesResult();
        result.success = true;
        result.data = data;
        result.continuation_token = continuation_token;
        result.error = null;
        return result;
    }

    public static IabGetPurchasesResult createFailed(InAppError error) {
        IabGetPurchasesResult result = new IabGetPurchasesResult();
        result.success = false;
        result.data = null;
        result.continuation_token = null;
        result.error = error;
        return result;
    }
}
