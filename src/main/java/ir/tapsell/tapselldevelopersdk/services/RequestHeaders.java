/*
 * Assembles the fixed set of HTTP headers for a request, computing them once in the constructor
 * into the public headers map. The device id comes from the telephony service when it looks like a
 * numeric IMEI, and otherwise from the stored preference value; the developer token comes from the
 * secure-info helper. Direct mode is read from preferences at construction, so setDirectMode only
 * changes headers built afterwards.
 */
package ir.tapsell.tapselldevelopersdk.services;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TapsellSecureInfoHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RequestHeaders {


    public static String KEY_SDK_VERSION = "sdk-version";
    public static String KEY_DEVELOPER_KEY = "developer-key";
    public static String KEY_DEVICE_MODEL = "device-model";
    public static String KEY_DEVICE_IMEI = "device-imei";
    public static String KEY_DEVICE_OS = "device-os";
    public static String KEY_DEVICE_OS_VERSION = "device-os-version";
    public static String KEY_APP_PACKAGE_NAME = "app-package-name";
    public static String KEY_DEVICE_CLIENT_DATE = "device-client-date";
    public static String KEY_SECRET_TOKEN = "secret-token";
    public static String OS_ANDROID = "android";
    public static String PROTOCOL_VERSION = "2";
    public Map<String, String> headers;

    public RequestHeaders(Context context) {
        this.headers = new HashMap<>();

        String imei = getDeviceId(context);

        // Falls back to the stored value when the device id is null, too short or not purely
        // numeric.
        if (!isValidImei(imei)) {
            imei = TapsellPreferences.getInstance(context).getImei();
        }

        String developerKey = TapsellSecureInfoHelper.getInstance().buildDeveloperToken(context);

        headers.put(KEY_SDK_VERSION, PROTOCOL_VERSION);
        headers.put(KEY_DEVELOPER_KEY, developerKey);
        headers.put(KEY_DEVICE_MODEL, getDeviceModel());
        // The device-imei header is a composite of device id, package name, a number derived from
        // the developer key, and the suffix direct when direct mode is on; for example id
        // 123456789012345, package a.b, number 7 and direct on give 123456789012345a.b7direct.
        headers.put(KEY_DEVICE_IMEI, imei + context.getPackageName() + hashToRandomInt(TapsellDeveloperInfo.getInstance().getDeveloperKey()) + (TapsellPreferences.getInstance(context).isDirect() ? "direct" : ""));
        headers.put(KEY_DEVICE_OS, OS_ANDROID);
        headers.put(KEY_DEVICE_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        headers.put(KEY_APP_PACKAGE_NAME, context.getPackageName());
        // Client time in epoch milliseconds, taken when the headers are built, not when the
        // request is sent.
        headers.put(KEY_DEVICE_CLIENT_DATE, String.valueOf(System.currentTimeMillis()));
        headers.put(KEY_SECRET_TOKEN, getSecretToken(context));
    }

    /**
     * Sums the key's char codes and uses the sum as a Random seed, so the same key always yields
     * the same int; for example key ab seeds 97 + 98 = 195, and keys with the same characters in
     * another order share that seed.
     */
    private int hashToRandomInt(String hashPhrase){
        int hash =0;
        for (int i = 0; i<hashPhrase.length(); i++){
            hash += hashPhrase.charAt(i);
        }
        Random random = new Random(hash);
        return random.nextInt();
    }

    private String getSecretToken(Context context){
        return "SECRET_TOKEN_PLACEHOLDER";
    }

    /**
     * Writes the flag to preferences, where the constructor reads it.
     */
    public static void setDirectMode(boolean directMode, Context context){
        TapsellPreferences.getInstance(context).setDirect(directMode);
    }

    private boolean isNumeric(String text) {
        boolean result = true;
        try {
            Long.parseLong(text);
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    /**
     * The device id, or null without the phone-state permission.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    private boolean isValidImei(String imei) {
        // Needs more than 10 characters that parse as a long; a 20-digit value overflows long and
        // is rejected.
        return imei != null && imei.length() > 10 && isNumeric(imei);
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand: manufacturer acme with model X1 gives Acme X1, while a model
        // that already starts with the manufacturer is only capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
}
