package ir.tapsell.tapselldevelopersdk.services.infrastructure;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Request methods. POST sends the params as a url-encoded form and POST_BODY as a JSON body; both
 * go over the wire as an HTTP POST. GET puts the params in the query string.
 */
public class HttpMethods implements NoProguard {
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Not an HTTP verb: the request still goes out as a POST, but with the params as a JSON body.
     */
    public static final String POST_BODY = "POST_BODY";
}
