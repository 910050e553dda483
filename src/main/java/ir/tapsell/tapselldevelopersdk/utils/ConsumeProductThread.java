/*
 * Runs on its own thread to POST a sku to the consume-product endpoint, then reports the outcome
 * to a Unity game object as two flag characters followed by the sku. The Unity activity current at
 * construction time is the request context. The response body is never read, since the success
 * handler returns null and success always sends both flags true.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;

import java.util.HashMap;
import java.util.Map;

public class ConsumeProductThread extends Thread{
    String sku;
    private Context context;

    public ConsumeProductThread(String sku){
        this.sku = sku;
        context = UnityPlayer.currentActivity;
    }

    /**
     * Turns two booleans into a two-character prefix, 't' for true and 'f' for false; for example,
     * (false, true) gives "ft".
     */
    final String encodeFlags(boolean firstFlag, boolean secondFlag){
        String encoded = "";
        encoded += firstFlag ? "t" : "f";
        encoded += secondFlag ? "t" : "f";
        return encoded;
    }

    @Override
    public void run() {
        super.run();

        Map<String,String> params = new HashMap<>();
        params.put("sku",sku);

        HttpRequestSample<Void,Boolean> httpRequestSample = new HttpRequestSample<Void, Boolean>
                (ApiUrls.getConsumeProductUrl(),params,"POST",context) {
            @Override
            public Boolean successfull(String response, Void input) {
                return null;
            }

            @Override
            public Boolean failed(int responseCode, Void input) {
                // A 404 is passed to postPorcess as notFound, so the second flag on failure is 't'
                // only for a 404 response.
                return responseCode == 404;
            }

            @Override
            public void postPorcess(boolean success, Boolean notFound) {
                super.postPorcess(success, notFound);
                // With sku "gem", success sends "ttgem", a 404 sends "ftgem" and any other failure
                // sends "ffgem".
                if(success)
                    UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName,
                            UnityMessages.consumeProductMethod
                            ,encodeFlags(true,true) + sku);
                else
                    UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName,
                            UnityMessages.consumeProductMethod,
                            encodeFlags(false,notFound) + sku);
            }
        };
        // Starts the request through the shared connection helper, passing the same context.
        HttpConnectionHelper.getInstance().makeHttpConnection(httpRequestSample,context);
    }
}
