/*
 * Holds a purchase attempt's outcome; two static factories set the flag and null out whichever of
 * item or error does not apply.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.model.PurchaseItem;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

public class IabBuyResult {
    /**
     * True only from createSuccess; when false, item is null and error holds whatever was passed
     * in.
     */
    boolean success;
    PurchaseItem item;
    InAppError error;

    public static IabBuyResult createSuccess(PurchaseItem item) {
        IabBuyResult result = new IabBuyResult();
        result.item = item;
        result.success = true;
        result.error = null;
        return result;
    }

    public static IabBuyResult createFailed(InAppError error) {
        IabBuyResult result = new IabBuyResult();
        result.item = null;
        result.success = false;
        result.error = error;
        return result;
    }
}
