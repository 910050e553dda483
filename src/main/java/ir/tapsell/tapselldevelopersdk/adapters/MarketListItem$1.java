package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.Map;
import java.util.UUID;

/**
 * Purchase request whose success response body is a quoted UUID.
 */
class MarketListItem$1 extends HttpRequestSample<Void, UUID> {

    final MarketListItem listItem;
    final ProgressDialog progressDialog;

    MarketListItem$1(MarketListItem marketlistitem, String url, Map params, String body, Context context, ProgressDialog progressdialog) {
        super(url, params, body, context);
        listItem = marketlistitem;
        progressDialog = progressdialog;
    }

    @Override
    public UUID failed(int statusCode, Void unused) {
        return null;
    }

    @Override
    public void postPorcess(boolean success, UUID uuid) {
        super.postPorcess(success, uuid);
        progressDialog.dismiss();
        if (!success) {
            // On failure the page is told to refresh its flags, and the page stays open.
            listItem.page.updateRefreshFlag(false, false);
        } else {
            Toast.makeText(listItem.page, listItem.page.getResources().getString(ResourceHelper.getResourceId(listItem.page, "string", "purchased")), 1).show();
            // Unity receives the SKU and purchase UUID separated by a single space.
            UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, "notifyPurchased", (new StringBuilder()).append(listItem.product.getSku()).append(" ").append(uuid).toString());
            TapsellDeveloperInfo.getInstance().getPurchaseNotifier().notifyPurchased(listItem.product.getSku(), uuid);
            listItem.page.finish();
        }
    }

    @Override
    public UUID successfull(String response, Void unused) {
        // Quotes are stripped so a JSON string body parses; any other malformed body makes
        // fromString throw.
        return UUID.fromString(response.replace("\"", ""));
    }
}
