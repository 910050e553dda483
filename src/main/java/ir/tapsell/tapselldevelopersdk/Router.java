/*
 * Bridges a Unity game and the direct ad screen. onCreate forwards the optional type and
 * minimumAward extras to DirectAdMiddleActivity and waits for its result. onActivityResult packs
 * that result into a string and sends it to the Unity object named in UnityMessages, then finishes
 * in every case so the router does not stay open.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

public class Router extends Activity {

    // One "t"/"f" flag each for connection and availability
    private String encodeResults(boolean connected, boolean available) {
        String res = "";
        res += connected ? "t" : "f";
        res += available ? "t" : "f";
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DeveloperCtaInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE) {
            // All three extras must be present, or Unity receives an empty string instead. For
            // example, connected true, available false and award 50 produce "tf50".
            if (data != null && data.hasExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE") && data.hasExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE") && data.hasExtra("TAPSELL_DIRECT_AWARD_RESPONSE")) {
                boolean connected = data.getBooleanExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", false);
                boolean available = data.getBooleanExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", false);
                int award = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
                UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.directAdMethod, encodeResults(connected, available) + String.valueOf(award));
            } else {
                UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, UnityMessages.directAdMethod, "");
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer type = null, minimumAward = null;
        Intent in = getIntent();
        if (in != null) {
            // A value of 0 counts as absent because it cannot be told apart from a missing extra,
            // so it is not forwarded and DirectAdMiddleActivity sees no such extra.
            if (in.getIntExtra("type", 0) != 0) {
                type = in.getIntExtra("type", 0);
            }
            if (in.getIntExtra("minimumAward", 0) != 0) {
                minimumAward = in.getIntExtra("minimumAward", 0);
            }
        }

        Intent toDirectAdIntent = new Intent(this, DirectAdMiddleActivity.class);
        if(type != null)
            toDirectAdIntent.putExtra("type", type);
        if(minimumAward != null)
            toDirectAdIntent.putExtra("minimumAward", minimumAward);
        startActivityForResult(toDirectAdIntent, DeveloperCtaInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE);

    }
}
