/*
 * Runs a two-request handshake that gets a key from the server and later builds short-lived
 * developer tokens from it. fetchInitiation posts to the initiate URL and records the send time.
 * On success it estimates the server clock offset, encrypts the developer key and the server guid
 * into a TokenRequest, and sendTokenRequest posts them. The reply's key is decrypted and checked
 * against the offset-corrected clock. It is then saved to preferences with its validity date and
 * offset, where buildDeveloperToken reads it.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

import android.content.Context;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.InitiationResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.TokenRequest;
import ir.tapsell.tapselldevelopersdk.developer.models.TokenResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TapsellSecureInfoHelper {

    /**
     * Cipher secret for the values the client sends. Replies from the server are decrypted with
     * the separate secret on the next line.
     */
    private static final String secretKeyForClientSend = "CLIENT_SEND_KEY_PLACEHOLDER";
    private static final String secretKeyForServerSend = "SERVER_SEND_KEY_PLACEHOLDER";
    /**
     * Prefix that every token starts with. decodeToken returns null for any plaintext that lacks
     * it.
     */
    private static final String secretKey = " digest: On ne doit pas avoir de secrets l'un pour l'autre, ma cherie.";
    /**
     * Lifetime in seconds of each token built here. decodeToken rejects any window longer than 180
     * seconds, so this is the largest value that passes.
     */
    private static final int tokenSecs = 180;

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static TapsellSecureInfoHelper instance;

    public static TapsellSecureInfoHelper getInstance() {
        if (instance == null) instance = new TapsellSecureInfoHelper();
        return instance;
    }

    /**
     * Returns null both when decryption throws and when decodeToken rejects the prefix or the time
     * window.
     */
    private String decodeServerKey(String serverSendPackage, long timeDiff) {

        TokenCipher tokenCipher = new TokenCipher(secretKeyForServerSend, secretKey);

        // Local time shifted by the offset, so the window check compares against the server's
        // clock.
        long currentData = new Date().getTime() + timeDiff;

        String decodeServerKey = null;
        try {
            decodeServerKey = tokenCipher.decodeToken(serverSendPackage, currentData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodeServerKey;
    }

    // Error is the round trip time of the request; half of it is taken as the delay to the server
    public long computeTimeDiff(TokenCallback getTokenCallback, Context context, InitiationResponse initiationResponse, long clientTime) {

        long currentServerDate = initiationResponse.getServerDate();

        long currentClientDate = new Date().getTime();
        long error = currentClientDate - clientTime;

        // Example: the request is sent at clientTime 1000 and answered at 1400, so error is 400.
        // With a server date of 5000, timeDiff is 5000 - 1000 - 200 = 3800, which is added to
        // local time wherever a token is built or checked.
        long timeDiff = currentServerDate - clientTime - error / 2;

        return timeDiff;
    }

    /**
     * Rebuilds the saved key and uses it to encrypt the developer key with a 180-second window.
     * Returns "bad-key" when no key is stored, and null if encryption throws.
     */
    public String buildDeveloperToken(Context context) {
        StoredToken token = TapsellPreferences.getInstance(context).getToken();
        if (token.getKey() == null) {
            return "bad-key";
        }
        String keyReverse = token.getKey();

        // Splitting at the rounded-up half undoes saveToken's split at the rounded-down half. For
        // example, "abcde" is saved as "cdeab"; here it splits into "cde" and "ab", and the join
        // below gives back "abcde".
        String keyReverseLeft = keyReverse.substring(0, keyReverse.length() % 2 == 0 ? keyReverse.length() / 2 : keyReverse.length() / 2 + 1);
        String keyReverseRight = keyReverse.substring(keyReverse.length() % 2 == 0 ? keyReverse.length() / 2 : keyReverse.length() / 2 + 1);

        token.setKey(keyReverseRight + keyReverseLeft);

        TokenCipher tokenCipher = new TokenCipher(token.getKey(), secretKey);

        long currentData = new Date().getTime() + token.getTimeDiff();
        String encodeToken = null;

        try {
            // Line breaks are stripped from the encoded text before it is returned.
            encodeToken = tokenCipher.encodeToken(new Date(currentData), TapsellDeveloperInfo.getInstance().getDeveloperKey(), tokenSecs)
                    .replace("\r\n", "").replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeToken;
    }

    /**
     * Encrypts the developer key and the server guid with the same offset-corrected timestamp.
     * Returns null if any step throws.
     */
    final TokenRequest createTokenRequest(long timeDiff, InitiationResponse initiationResponse, Context context) {
        TokenRequest tokenRequest = null;
        try {
            TokenCipher tokenCipher = new TokenCipher(secretKeyForClientSend, secretKey);

            tokenRequest = new TokenRequest();

            long currentDate = new Date().getTime() + timeDiff;
            tokenRequest.setSecretKey(tokenCipher.encodeToken(new Date(currentDate), TapsellDeveloperInfo.getInstance().getDeveloperKey(), tokenSecs));
            // Appending "" turns the guid into its string form before it is encrypted.
            tokenRequest.setGuid(tokenCipher.encodeToken(new Date(currentDate), initiationResponse.getGuid() + "", tokenSecs));
        } catch (Exception e) {
            e.printStackTrace();
            tokenRequest = null;
        }
        return tokenRequest;
    }

    /**
     * tokenRequest must be non-null, because its fields are read straight away. The reply is
     * handled on the request's callbacks.
     */
    protected void sendTokenRequest(TokenCallback getTokenCallback, long timeDiff, TokenRequest tokenRequest, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("guid", tokenRequest.getGuid());
        params.put("secretKey", tokenRequest.getSecretKey());

        HttpRequestSample<Void, String> requestSample =
                new HttpRequestSample<Void, String>(ApiUrls.getTokenUrl(), params, "POST_BODY", context) {
                    @Override
                    public String failed(int responseCode, Void aVoid) {
                        getTokenCallback.failed();
                        return null;
                    }

                    @Override
                    public String successfull(String rawString, Void aVoid) {
                        Gson gson = new Gson();
                        TokenResponse tokenResponse = gson.fromJson(rawString, TokenResponse.class);
                        // Uses the same offset that stamped the request, so the server key's
                        // window is judged on the estimated server clock.
                        String serverKey = decodeServerKey(tokenResponse.getCurrentKey(), timeDiff);
                        if (serverKey == null) {
                            getTokenCallback.failed();
                            return null;
                        }
                        // The key is saved before success is reported, so a success callback can
                        // call buildDeveloperToken right away.
                        saveToken(serverKey, tokenResponse.getValidityDate(), timeDiff, context);
                        getTokenCallback.success();
                        return null;
                    }
                };
        HttpConnectionHelper.getInstance().makeHttpConnection(requestSample, context);
    }

    public void fetchInitiation(TokenCallback getTokenCallback, Context context) {

        // Taken before the request is sent, so computeTimeDiff can measure the round trip.
        long startLocalDateRequest = new Date().getTime();

        HashMap<String, String> params = new HashMap<>();

        HttpRequestSample<Void, String> requestSample =
                new HttpRequestSample<Void, String>(ApiUrls.getTokenInitiateUrl(), params, "POST", context) {
                    @Override
                    public String failed(int responseCode, Void aVoid) {
                        getTokenCallback.failed();
                        return null;
                    }


                    @Override
                    public String successfull(String rawString, Void aVoid) {
                        InitiationResponse initiationResponse = new Gson().fromJson(rawString, InitiationResponse.class);

                        long timeDiff = computeTimeDiff(getTokenCallback, context, initiationResponse, startLocalDateRequest);

                        TokenRequest tokenRequest = createTokenRequest(timeDiff, initiationResponse, context);
                        // Runs from the initiation success handler, so the token request starts
                        // only after the offset and guid are known.
                        sendTokenRequest(getTokenCallback, timeDiff, tokenRequest, context);

                        return null;
                    }
                };
        HttpConnectionHelper.getInstance().makeHttpConnection(requestSample, context);
    }

    // The key is stored with its two halves swapped
    protected void saveToken(String serverKey, String validityDate, long timeDiff, Context context) {
        try {
            // A null serverKey throws here; the exception is only logged and nothing is saved.
            String keyReverseLeft = serverKey.substring(0, serverKey.length() / 2);
            String keyReverseRight = serverKey.substring(serverKey.length() / 2);

            String keyReverse = keyReverseRight + keyReverseLeft;

            TapsellPreferences.getInstance(context).setToken(new StoredToken(keyReverse, validityDate, timeDiff));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
