/*
 * Notified when the token fetch saves its key, or when a request fails.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

public interface TokenCallback {
    void success();
    void failed();
}
