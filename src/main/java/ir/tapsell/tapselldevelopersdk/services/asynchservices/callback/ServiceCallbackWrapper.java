/*
 * Passes both outcomes through to the wrapped callback and skips them quietly when it is null, so
 * callers need no null check before notifying.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class ServiceCallbackWrapper implements NoProguard,ServiceCallback {

    private ServiceCallback callback;

    public ServiceCallbackWrapper(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void failed(final int errorCode, final String message) {
        if(callback != null)
            callback.failed(errorCode, message);
    }

    @Override
    public void success() {
        if(callback != null)
            callback.success();
    }
}
