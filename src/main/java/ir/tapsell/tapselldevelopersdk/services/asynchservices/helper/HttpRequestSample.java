package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionRequest;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpMethods;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * A request that sends params with one of the methods in HttpMethods. successfull or failed runs
 * on the worker thread and its result is handed to postPorcess on the main thread.
 *
 * @param <I> input passed to successfull and failed; requests have none, so it is null.
 * @param <O> result handed to postPorcess.
 */
public abstract class HttpRequestSample<I, O> extends HttpConnectionRequest implements NoProguard {

    private String url;
    private Map<String, ?> params;
    private String method;
    // One map for the request's lifetime, so the token renewed on a 418 reaches the retry.
    private Map<String, String> headers;
    /**
     * The handler is bound to the main looper whatever thread builds the request, so postPorcess
     * always runs there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequestSample(String url, Map<String, ?> params, Context context) {
        this(url, params, HttpMethods.GET, context);
    }

    public HttpRequestSample(String url, Map<String, ?> params, String method, Context context) {
        super(context);
        this.url = url;
        this.params = params;
        this.method = method;
        // Headers are built once here. Later changes to RequestHeaders do not reach this request.
        this.headers = new RequestHeaders(context).headers;
    }

    public abstract O failed(int errorCode, I input);

    public abstract O successfull(String body, I input);

    /**
     * Runs on the main thread after successfull or failed, with its result. Does nothing here.
     */
    public void postPorcess(boolean success, O result) {
    }

    @Override
    public Map<String, String> getHeader() {
        return headers;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public PostWriter getPostWriter(String method) {
        return HttpConnectionUtility.getPostWriter(method, params);
    }

    @Override
    public String getUrl() {
        // Only GET carries params in the url. POST and POST_BODY send them through getPostWriter.
        if (HttpMethods.GET.equals(method)) {
            return HttpConnectionUtility.addParamsToUrl(url, params);
        }
        return url;
    }

    @Override
    public int requestFailure(int statusCode) {
        // failed runs on the calling worker thread. Only postPorcess moves to the main thread.
        postResult(false, failed(statusCode, null));
        return statusCode;
    }

    @Override
    public void requestSuccessfull(int statusCode, InputStream inputStream, HttpURLConnection connection) {
        String body;
        try {
            body = HttpConnectionUtility.readString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable body counts as a failed request without a status code.
            requestFailure(0);
            return;
        }
        // successfull also runs on the worker. If it throws, postPorcess is never posted.
        postResult(true, successfull(body, null));
    }

    private void postResult(final boolean success, final O result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                postPorcess(success, result);
            }
        });
    }

}
