/*
 * Response holding the current key and its validity date as read from JSON, which Gson maps to the
 * names currentKey and validityDate. The date stays an unparsed string.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class TokenResponse implements NoProguard {
    @SerializedName("currentKey")
    private String currentKey;
    @SerializedName("validityDate")
    private String validityDate;

    public TokenResponse() {
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

}
