/*
 * Runs on its own thread: fetches the profile status, scans the available products for the sku,
 * and reports the result as a string message to Unity and, when one is given, to the callback.
 * Success and failure share one shape, a pair of flags whose second tells whether the check itself
 * completed.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.developer.CheckProductsStateInterface;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.developer.models.CheckProductsStateResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.ProfileStatusResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpMethods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports to Unity, and to the listener when one is given, whether the sku is among the products
 * returned by the profile status request.
 */
public class ProductStateChecker extends Thread{

    private CheckProductsStateInterface callback;
    private Context context;
    private String sku;

    public ProductStateChecker(String sku,CheckProductsStateInterface callback){
        this.sku = sku;
        this.callback = callback;
        // The context is the Unity activity current at construction time; it is used for the
        // request headers.
        context = UnityPlayer.currentActivity;
    }

    @Override
    public void run() {
        super.run();
        try{
            Map<String,Object> params = new HashMap<>();
            Map<String,Object> postHuders = new HashMap<>();
            ProfileStatusResponse response = HttpConnectionUtility.getParsedDataFromUrl(ApiUrls.getProfileStatusUrl(),
                    HttpMethods.GET,new RequestHeaders(context),params,postHuders,null,
                    ProfileStatusResponse.class);
            CheckProductsStateResponse stateResponse =
                    new CheckProductsStateResponse(response.getAvailableProductItems());
            List<AvailableProductItem> products = stateResponse.getAvailableProducts();
            // Stays false when the list is empty; the loop stops at the first product whose sku
            // matches.
            boolean productExists = false;
            for (AvailableProductItem product: products) {
                if(product.getSku().equals(sku)){
                    productExists = true;
                    break;
                }
            }
            // The message text is the found flag followed by "true", e.g. "false true" when the
            // request worked but the sku is absent.
            UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName,"setProductsState",productExists + " true");
            if (callback != null)
                callback.setProductsState(productExists, true);
        }catch (Exception e){
            // Any exception, whether from the network, parsing or a null list, lands here and
            // reports "false false", so a failed check reads as not found and not completed.
            UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName,"setProductsState","false false");
            if (callback != null)
                callback.setProductsState(false, false);
            e.printStackTrace();
        }
    }
}
