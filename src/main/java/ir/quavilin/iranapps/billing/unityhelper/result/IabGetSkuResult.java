/*
 * Holds a product lookup result: a success flag with the product list, or a failure with an error,
 * each from its own factory.
 */
package ir.quavilin.iranapps.billing.unityhelper.result;

import ir.quavilin.iranapps.billing.helper.model.Product;
import ir.quavilin.iranapps.billing.helper.util.InAppError;

import java.util.ArrayList;

public class IabGetSkuResult {
    boolean success;
    ArrayList<Product> products;
    InAppError error;

    public static IabGetSkuResult createSuccess(ArrayList<Product> products) {
        IabGetSkuResult result = new IabGetSkuResult();
        result.success = true;
        result.products = products;
        result.error = null;
        return result;
    }

    public static IabGetSkuResult createFailed(InAppError error) {
        IabGetSkuResult result = new IabGetSkuResult();
        // Products is nulled on failure, so readers must check success before using the list.
        result.success = false;
        result.products = null;
        result.error = error;
        return result;
    }
}
