package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.FailSuccessReply;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.GsonHelper;

/**
 * Parses a JSON reply. Until init runs, or if parsing gives null, the reply counts as failed.
 */
public class FailSuccessJsonSample implements NoProguard,FailSuccessInterface {
    private FailSuccessReply reply;

    @Override
    public int getFailureCode() {
        // Without a reply (init never called, or nothing parsed) the code is 0, as for a reply
        // without one; -1 is returned only on success.
        if (!isSuccessful())
            return reply != null ? reply.getErrorCode() : 0;
        else
            return -1;
    }

    @Override
    public String getMessage() {
        return reply != null ? reply.getMessage() : null;
    }

    @Override
    public boolean init(String replyString) {
        reply = GsonHelper.getCustomGson().fromJson(replyString, FailSuccessReply.class);
        return isSuccessful();
    }

    @Override
    public boolean isSuccessful() {
        return reply != null ? reply.isSuccess() : false;
    }
}
