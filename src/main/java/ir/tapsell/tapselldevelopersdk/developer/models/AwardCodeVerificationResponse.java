/*
 * Gson model that holds one integer, awardedCoinAmount, read from the JSON key of the same name;
 * it stays 0 when that key is absent.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class AwardCodeVerificationResponse implements NoProguard {
    @SerializedName("awardedCoinAmount")
    private int awardedCoinAmount;

    public int getAwardedCoinAmount() {
        return awardedCoinAmount;
    }

    public void setAwardedCoinAmount(int awardedCoinAmount) {
        this.awardedCoinAmount = awardedCoinAmount;
    }
}
