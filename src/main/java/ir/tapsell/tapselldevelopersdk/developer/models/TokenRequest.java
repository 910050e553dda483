/*
 * Request body pairing a guid with a secret key, which Gson maps to the JSON names guid and
 * secretKey. Both fields stay null until set.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class TokenRequest implements NoProguard {
        @SerializedName("guid")
        private String guid;
        @SerializedName("secretKey")
        private String secretKey;
	public TokenRequest() {}
    public String getGuid() {
        return this.guid;
    }
	public String getSecretKey() {
		return this.secretKey;
	}
    public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
