/*
 * Base for a single HTTP request run by a queue worker: subclasses supply URL, method, headers and
 * body writer, and they get the result through requestSuccessfull or requestFailure. run makes the
 * call, maps 2xx to success and other codes or an I/O error to failure. On status 418 it asks the
 * secure-info helper for a new initiation and, if that succeeds, retries once with a rebuilt
 * developer key header. Exceptions thrown by the two subclass result handlers are printed and
 * swallowed.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TapsellSecureInfoHelper;
import ir.tapsell.tapselldevelopersdk.services.tokenhelper.TokenCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class HttpConnectionRequest implements Runnable, NoProguard {

    /**
     * Also used in the 418 retry to rebuild the developer token.
     */
    public Context context;
    public static final String cacheSubDir = "req";
    public static final int MAX_CACHE_SIZE = 200;
    public static final int MEGA_BYTE = 1024 * 1024;
    public Object lock = new Object();

    public HttpConnectionRequest(Context c) {
        context = c;
    }

    /**
     * Returns the subclass's result, or 0 when requestFailure throws.
     */
    final int callFailure(HttpConnectionRequest request, int responseCode) {
        int result = 0;
            try {
                result = request.requestFailure(responseCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * The stream is handed to the subclass before run disconnects the connection in its finally
     * block, so requestSuccessfull must finish reading it before returning.
     */
    final void callSuccess(HttpConnectionRequest request, int responseCode, InputStream data, HttpURLConnection connection, boolean cache) {
            try {
                request.requestSuccessfull(responseCode, data, connection);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * indicates whether responses of this request are cached. default is false.
     *
     * @return
     */
    public boolean cacheIsEnabled() {
        return false;
    }

    public abstract Map<String, String> getHeader();

    public abstract String getMethod();

    public abstract PostWriter getPostWriter(String method);

    /**
     * specifies the unique identifier of each http connection used for caching.
     * not implemented by default; throws IllegalAccessError.
     *
     * @return
     */
    public String getCacheKey() {
        throw new IllegalAccessError("not implemented!");
    }

    public abstract String getUrl();

    public abstract int requestFailure(int statusCode);

    public abstract void requestSuccessfull(int statusCode, InputStream inputStream, HttpURLConnection connection);

    @Override
    public void run() {

        HttpUtilityResponse res = null;
        try {
            // An IOException from this call is caught below and reported with code 0.
            res = HttpConnectionUtility.getDataFromUrlRaw(getUrl(), getMethod(), getPostWriter(getMethod()), getHeader());
            // Only 200 through 299 count as success; for example 204 succeeds while 304 goes to
            // the failure branch.
            if (res.getResponceCode() >= 200 && res.getResponceCode() < 300) {
                callSuccess(this, res.getResponceCode(), res.getResponse(), res.getConnection(), true);
            }else if(res.getResponceCode() == 418) {
                // token rejected: renew it and retry the request once
                TapsellSecureInfoHelper.getInstance().fetchInitiation(new TokenCallback() {
                    @Override
                    public void failed() {
                        // Token renewal failed, so the request fails with the original 418 and is
                        // not retried.
                        callFailure(HttpConnectionRequest.this, 418);
                    }

                    @Override
                    public void success() {
                        HttpUtilityResponse retryResponse = null;
                        try {
                            // The new token reaches the retry only if getHeader returns the same
                            // mutable map each time; a freshly built map would lose this put.
                            getHeader().put(RequestHeaders.KEY_DEVELOPER_KEY, TapsellSecureInfoHelper.getInstance().buildDeveloperToken(context));
                            retryResponse = HttpConnectionUtility.getDataFromUrlRaw(getUrl(), getMethod(), getPostWriter(getMethod()), getHeader());
                            if (retryResponse.getResponceCode() >= 200 && retryResponse.getResponceCode() < 300) {
                                callSuccess(HttpConnectionRequest.this, retryResponse.getResponceCode(), retryResponse.getResponse(), retryResponse.getConnection(), true);
                            } else {
                                // A second 418 is reported as a plain failure, with no further
                                // retry.
                                callFailure(HttpConnectionRequest.this, retryResponse.getResponceCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in the retry, including from the subclass getters, is
                            // reported as code 0.
                            callFailure(HttpConnectionRequest.this, 0);
                        } finally {
                            if (retryResponse != null && retryResponse.getConnection() != null)
                                retryResponse.getConnection().disconnect();
                        }
                    }
                }, context);
            } else
                callFailure(this, res.getResponceCode());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("HttpConnection", "IOException");
            // Network or stream errors are reported with code 0 rather than an HTTP status.
            callFailure(this, 0);
        }finally {
            // Only the first response's connection is closed here; the retry closes its own.
            if(res != null && res.getConnection() != null)
                res.getConnection().disconnect();
        }

    }

    /*
     * Writes the body of a post request to the output stream.
     */
    public interface PostWriter {
        public void writeData(OutputStream out) throws IOException;
    }

}
