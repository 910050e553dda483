package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The status code, body stream and open connection of one reply. The stream is the error stream
 * for a non-2xx code, and stays readable until the connection is disconnected.
 */
public class HttpUtilityResponse implements NoProguard{

    private int responceCode;
    /**
     * This may be null, since getErrorStream returns null when the server sent no body.
     */
    private InputStream response;
    /**
     * The connection is kept so the reader can disconnect once the stream has been read.
     */
    private HttpURLConnection connection;

    public HttpUtilityResponse(int responceCode, InputStream response, HttpURLConnection connection) {
        this.responceCode = responceCode;
        this.response = response;
        this.connection = connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public int getResponceCode() {
        return responceCode;
    }

    public InputStream getResponse() {
        return response;
    }

}
