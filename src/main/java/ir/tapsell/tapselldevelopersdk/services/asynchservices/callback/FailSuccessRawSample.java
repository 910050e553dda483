/*
 * Treats a raw reply as successful only when it equals True exactly, case included, so true or a
 * null reply fail. It carries no error detail: the failure code is always -1 and the message null.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class FailSuccessRawSample implements NoProguard,FailSuccessInterface {
    private static final String SUCCESS = "True";
    private String reply;

    @Override
    public int getFailureCode() {
        return -1;
    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public boolean init(String replyString) {
        reply = replyString;
        return isSuccessful();
    }

    @Override
    public boolean isSuccessful() {
        return reply != null ? reply.equals(SUCCESS) : false;
    }
}
