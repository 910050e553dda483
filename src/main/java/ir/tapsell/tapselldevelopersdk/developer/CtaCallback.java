/*
 * Empty interface; DeveloperCtaInterface only stores and returns an instance of it.
 */
package ir.tapsell.tapselldevelopersdk.developer;

public interface CtaCallback {
}
