package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * A JSON reply telling whether the call succeeded and, if not, why. Missing fields stay false, 0
 * and null.
 */
public class FailSuccessReply implements NoProguard {
    @SerializedName("success")
    private boolean success;
    /**
     * A missing errorCode reads as 0, the same as a real 0.
     */
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("message")
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A reply without the field reads as failed.
     */
    public boolean isSuccess() {
        return success;
    }
}
