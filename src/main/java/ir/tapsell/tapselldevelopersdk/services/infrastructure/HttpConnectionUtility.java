package ir.tapsell.tapselldevelopersdk.services.infrastructure;

import android.net.Uri;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionRequest;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpUtilityResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking requests for callers that already run off the main thread, and the param encoding the
 * queued requests share.
 */
public class HttpConnectionUtility implements NoProguard {

    private HttpConnectionUtility() {
    }

    /**
     * Sends one request and returns its reply without reading it; the caller reads the stream and
     * disconnects the connection. The body, if any, is written by postWriter.
     */
    public static HttpUtilityResponse getDataFromUrlRaw(String url, String method, HttpConnectionRequest.PostWriter postWriter,
                                                        Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // POST_BODY is not an HTTP method. It goes out as POST and only changes the Content-Type
        // and the body encoding.
        connection.setRequestMethod(HttpMethods.POST_BODY.equals(method) ? HttpMethods.POST : method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (HttpMethods.POST_BODY.equals(method)) {
            // This is set after the caller's headers, so it replaces any Content-Type among them.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        } else if (HttpMethods.POST.equals(method)) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        if (postWriter != null) {
            // setDoOutput must come before getOutputStream, and both before getResponseCode, which
            // sends the request.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            postWriter.writeData(out);
            // Closing the stream completes the upload before the status is read.
            out.close();
        }
        // This blocks until the reply headers arrive. I/O errors propagate to the caller.
        int responseCode = connection.getResponseCode();
        InputStream response;
        // Every other code, including 1xx and 3xx, gets the error stream, which may be null.
        if (responseCode >= 200 && responseCode < 300) {
            response = connection.getInputStream();
        } else {
            response = connection.getErrorStream();
        }
        return new HttpUtilityResponse(responseCode, response, connection);
    }

    /**
     * Returns the url with the params appended as its query string; the url itself when there are
     * none.
     */
    public static String addParamsToUrl(String url, Map<String, ?> params) {
        // params must not be null.
        if (params.isEmpty()) {
            return url;
        }
        // /a with {x=1, y=a b} gives /a?x=1&y=a%20b, with pairs in the map's iteration order.
        return url + "?" + encodeParams(params);
    }

    /**
     * Encodes the params as key=value pairs joined by '&', each value taken as its string form.
     */
    public static String encodeParams(Map<String, ?> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // A null value is sent as the text null.
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        String query = builder.build().getEncodedQuery();
        // getEncodedQuery is null when no pair was appended, so an empty string is returned
        // instead.
        return query != null ? query : "";
    }

    /**
     * Writes the params as the body the method asks for: a JSON object for POST_BODY (values keep
     * their JSON types, so a list becomes an array), a url-encoded form for POST, and nothing for
     * GET, which returns null.
     */
    public static HttpConnectionRequest.PostWriter getPostWriter(String method, final Map<String, ?> params) {
        final String body;
        if (HttpMethods.POST_BODY.equals(method)) {
            body = GsonHelper.getCustomGson().toJson(params);
        } else if (HttpMethods.POST.equals(method)) {
            body = encodeParams(params);
        } else {
            return null;
        }
        return new HttpConnectionRequest.PostWriter() {
            @Override
            public void writeData(OutputStream out) throws IOException {
                // The body is fixed when the writer is made, so later changes to params are not
                // sent.
                out.write(body.getBytes("UTF-8"));
            }
        };
    }

    /**
     * Sends the request on the calling thread and parses a 2xx reply's JSON body as the given type.
     * params go in the query string or the body, as the method says, unless postWriter is given,
     * which then writes the body; postHeaders are sent besides the request headers.
     *
     * @return the parsed reply, or null for any other status code.
     */
    public static <T> T getParsedDataFromUrl(String url, String method, RequestHeaders headers, Map<String, Object> params,
                                             Map<String, Object> postHeaders, HttpConnectionRequest.PostWriter postWriter,
                                             Class<T> type) throws IOException {
        // The headers are copied so the shared RequestHeaders map is untouched. An extra header
        // with the same name replaces the request header.
        Map<String, String> allHeaders = new HashMap<>(headers.headers);
        for (Map.Entry<String, Object> header : postHeaders.entrySet()) {
            allHeaders.put(header.getKey(), String.valueOf(header.getValue()));
        }
        if (HttpMethods.GET.equals(method)) {
            url = addParamsToUrl(url, params);
        } else if (postWriter == null) {
            postWriter = getPostWriter(method, params);
        }
        HttpUtilityResponse res = null;
        try {
            res = getDataFromUrlRaw(url, method, postWriter, allHeaders);
            if (res.getResponceCode() >= 200 && res.getResponceCode() < 300) {
                // For an empty body, Gson returns null.
                return GsonHelper.getCustomGson().fromJson(readString(res.getResponse()), type);
            }
            return null;
        } finally {
            // This runs even when reading or parsing throws. The parsed object no longer needs the
            // connection.
            if (res != null && res.getConnection() != null)
                res.getConnection().disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads go in 1 KB chunks. The text is decoded only after the stream ends, so a multi-byte
        // character split across chunks stays whole.
        byte[] buffer = new byte[1024];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        return out.toString("UTF-8");
    }

}
