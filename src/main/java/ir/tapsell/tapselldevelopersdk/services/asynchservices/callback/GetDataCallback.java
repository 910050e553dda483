/*
 * Receives either a failure code and message or a typed result from an asynchronous request.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface GetDataCallback<T> extends NoProguard {
    void failed(int errorCode, String message);

    void success(T data);
}
