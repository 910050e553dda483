/*
 * Reports the end of a request that returns no data: failure with code and message, or success.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public interface ServiceCallback extends NoProguard{

    void failed(int errorCode, String message);

    void success();
}
